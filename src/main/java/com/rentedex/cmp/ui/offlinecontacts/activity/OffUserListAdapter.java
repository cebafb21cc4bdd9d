/*
 * Binds offline contact records from a live Realm collection to list rows, showing each person's
 * avatar, name and post. Rows are grouped by each record's initial-letter key. Each row compares
 * its key with its neighbours' keys to decide two things: whether to show a group header above it,
 * and which of two separator lines to show below it. Only adjacent keys are compared, so the
 * grouping is right only when the collection is already ordered by that key. The isShowS flag
 * turns grouping off, and every row then gets no header and the long separator.
 */
package com.rentedex.cmp.ui.offlinecontacts.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_http.utile.GlideUtils;
import com.rentedex.cmp.m3_base.db.object.OffUserRealmObj;

import io.realm.OrderedRealmCollection;
import io.realm.RealmBaseAdapter;

/**
 * 离线通讯录适配器
 */

public class OffUserListAdapter extends RealmBaseAdapter<OffUserRealmObj> {
    private Context context;
    /**
     * When false, group headers are hidden and every row uses the long separator, whatever the
     * keys.
     */
    private boolean isShowS;

    public OffUserListAdapter(Context context, OrderedRealmCollection<OffUserRealmObj> data, boolean isShowS) {
        super(data);
        this.context = context;
        this.isShowS = isShowS;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item, viewGroup, false);
            //项
            holder.llGroup = view.findViewById(R.id.ll_contact_item_title);
            //项标题头
            holder.groupTitle = view.findViewById(R.id.group_title);
            //头像
            holder.imgHander = view.findViewById(R.id.img_contact_header);//头像
            //名字
            holder.name = view.findViewById(R.id.name);
            //职位
            holder.postion = view.findViewById(R.id.position);
            //行分割线
            holder.tvLine1 = view.findViewById(R.id.tv_contact_item_line_1);
            holder.tvLine2 = view.findViewById(R.id.tv_contact_item_line_2);
            // The holder is kept as the plain tag so a recycled row skips the findViewById
            // lookups; the record itself goes under the keyed tag set below.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        try {
            OffUserRealmObj item = adapterData.get(i);
            // The keyed tag lets code that holds only the row view reach the bound record without
            // touching the holder tag.
            view.setTag(R.id.contacts_item_tag, item);
            //加载人头像
            String entityID = item.getId();
            GlideUtils.loadHandler(context, entityID, holder.imgHander, true);
            //姓名
            String name = item.getName();
            holder.name.setText(name);
            //职位
            holder.postion.setText(item.getPostName());
            //显示分组的首标题
            String nameFpell = item.getNameFpell();
            // A header marks the start of a new group: keys A, A, B give headers on rows 0 and 2
            // only.
            boolean isStart = false;
            if (i == 0) {
                isStart = true;
            } else {
                OffUserRealmObj tempItem = adapterData.get(i - 1);
                String tempNameFpell = tempItem.getNameFpell();
                if (!nameFpell.equals(tempNameFpell)) {
                    isStart = true;
                }
            }
            if (isStart && isShowS) {
                holder.llGroup.setVisibility(View.VISIBLE);
                String firstPell = item.getNameFpell();
                // The ZZ key is shown as # rather than as letters.
                if (firstPell.equals("ZZ")) {
                    //若是符号
                    holder.groupTitle.setText("#");
                } else {
                    holder.groupTitle.setText(firstPell);
                }
            } else {
                holder.llGroup.setVisibility(View.GONE);
            }
            //仅显示项尾分割线
            if (i == adapterData.size() - 1) {
                //最后一项
                holder.tvLine2.setVisibility(View.VISIBLE);
                holder.tvLine1.setVisibility(View.INVISIBLE);
            } else {
                OffUserRealmObj tempItem1 = adapterData.get(i + 1);
                String tempNameFpell1 = tempItem1.getNameFpell();
                // Same trace as above: for keys A, A, B, row 0 gets the short line, row 1 the long
                // line because the next key differs, and row 2, being last, the long line.
                if (!tempNameFpell1.equals(nameFpell)) {
                    //下一项首字母不相等,隐藏当前项短分割线
                    holder.tvLine1.setVisibility(View.INVISIBLE);
                    holder.tvLine2.setVisibility(View.VISIBLE);
                } else {
                    //下一项首字母相等,显示短分割线,隐藏长分割线
                    holder.tvLine2.setVisibility(View.INVISIBLE);
                    holder.tvLine1.setVisibility(View.VISIBLE);
                }
            }
            // This runs after the neighbour checks, so it overrides whatever they set.
            if (!isShowS) {
                //不显示分组时,重置分割线
                holder.tvLine2.setVisibility(View.VISIBLE);
                holder.tvLine1.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            // Any exception while reading the record or its neighbours lands here, including a
            // null key; the row is still returned, showing whatever it held when recycled or
            // partly bound.
            e.printStackTrace();
            LogUtils.e(this.getClass().getName(), "列表数据可能已被服务删除");
        }
        return view;
    }

    /**
     * Cached child views of one row, found once when the row is inflated.
     */
    static class ViewHolder {
        View llGroup;
        TextView groupTitle;
        ImageView imgHander;
        TextView name;
        TextView postion;
        TextView tvLine1;
        TextView tvLine2;
    }
}
