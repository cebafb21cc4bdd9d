/*
 * Shows the members returned by a server-side search in the same row layout the offline contact
 * list uses, with avatar, name and post but no group headers. The data lives in a plain list that
 * add() extends with further results. getView reads that list by position and keeps a holder in
 * each row's tag for reuse. Every row gets a hidden group header and the short separator.
 */
package com.rentedex.cmp.ui.offlinecontacts.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.lib_http.utile.GlideUtils;
import com.rentedex.cmp.lib_offlinecontact.entity.ServerSearchMemberEntity;

import java.util.List;

/**
 * 在线搜索结果适配器
 */
public class OnlineSearchAdapter extends BaseAdapter {
    private Context context;
    private List<ServerSearchMemberEntity> listMember;

    public OnlineSearchAdapter(Context context, List<ServerSearchMemberEntity> data) {
        this.context = context;
        this.listMember = data;
    }

    /**
     * Appends to the very list given to the constructor, so the caller's list grows as well.
     */
    public void add(List<ServerSearchMemberEntity> list) {
        listMember.addAll(list);
    }

    @Override
    public int getCount() {
        return listMember == null ? 0 : listMember.size();
    }

    @Override
    public Object getItem(int position) {
        return listMember.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The member's id string is parsed as the item id; a null, empty or non-numeric id yields
        // 0, so several rows may share id 0.
        long s = 0;
        try {
            s = Long.parseLong(listMember.get(position).getI());
        } catch (Exception e) {
        }
        return s;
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
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ServerSearchMemberEntity item = listMember.get(i);
        // The bound member is kept under a keyed tag so code holding only the row view can reach
        // it.
        view.setTag(R.id.contacts_item_tag, item);
        //加载人头像
        String entityID = item.getI();
        GlideUtils.loadHandler(context, entityID, holder.imgHander, true);
        //姓名
        String name = item.getN();
        holder.name.setText(name);
        //职位
        holder.postion.setText(item.getPN());
        // Search results are never grouped, so the header is hidden and the short line is shown on
        // every row, even the last.
        holder.llGroup.setVisibility(View.GONE);
        //仅显示项尾分割线
        holder.tvLine2.setVisibility(View.INVISIBLE);
        holder.tvLine1.setVisibility(View.VISIBLE);
        return view;
    }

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
