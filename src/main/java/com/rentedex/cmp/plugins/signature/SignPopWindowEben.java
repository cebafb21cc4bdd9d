/*
 * Shows a full-height popup that holds a signing view from DrawSignViewEben, sized to the visible
 * bounds of either the activity window or a fragment's view. The constructor inflates the layout
 * and routes the cancel and confirm text views to the drawing view's cancle and confirm. It also
 * installs a result callback that stores the path and name, forwards them to the caller's
 * IReturnDate and dismisses the popup. showSignPopWindow measures the bounds again, shows the
 * popup at their top-left corner and adds a global layout listener that moves and resizes the
 * popup while it is showing. The shared frame rect links the constructor, the show call and the
 * listener.
 */
package com.rentedex.cmp.plugins.signature;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.extentions.RxJavaKt;
import com.rentedex.cmp.plugins.signature.entity.HanderSignatureParm;

import org.json.JSONException;

public class SignPopWindowEben implements View.OnClickListener{
    PopupWindow pop;
    DrawSignViewEben dr;
    private LayoutInflater mInflater;
    private View v,dv;
    private TextView btnOK,tvReturn;
    private Activity baseActivity;

    private String path="";
    private String signName="";

    /**
     * Kept so that a later show call can remove the previous listener from the passed view's
     * observer before adding a new one.
     */
    ViewTreeObserver.OnGlobalLayoutListener  viewObserver;
    /**
     * Last measured visible bounds in screen coordinates; the layout listener compares against it
     * so the popup is updated only when the bounds really change.
     */
    Rect frame = new Rect();

    public SignPopWindowEben(final Activity base, final Fragment fragment, HanderSignatureParm parm, final DrawSignViewEben.IReturnDate returnDate){
        this.baseActivity = base;
        mInflater = (LayoutInflater) this.baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = mInflater.inflate(R.layout.sg_view_sign_pop, null);
        tvReturn = v.findViewById(R.id.tv_bar_cancle);
        tvReturn.setTextColor(base.getResources().getColor(R.color.theme_bgc));
        btnOK = v.findViewById(R.id.tv_bar_btnitem);
        btnOK.setTextColor(base.getResources().getColor(R.color.theme_bgc));
        tvReturn.setOnClickListener(this);
        btnOK.setOnClickListener(this);
        int wid=0;
        // With no fragment the decor view's bounds are used, otherwise the fragment's root view,
        // which must already exist or getView() returns null here.
        if(fragment==null) {
            this.baseActivity.getWindow().getDecorView().getGlobalVisibleRect(frame);
        }else{
            fragment.getView().getGlobalVisibleRect(frame);
        }
        // Width in pixels, for example left 0 and right 1080 give 1080; the height is not taken
        // from the frame because the popup matches its parent.
        wid = frame.right-frame.left;

        FrameLayout frameLayout = v.findViewById(R.id.fl_sign_content);

        dr = new DrawSignViewEben(mInflater,parm,this.baseActivity);
        dr.setPopWindow(this);
        dv = dr.getView();
        frameLayout.addView(dv);
        if (dr != null) {
            // The last argument makes the popup focusable, so it takes key and touch focus while
            // shown.
            pop = new PopupWindow(v, wid, ViewGroup.LayoutParams.MATCH_PARENT, true);
            dr.setReturn(new DrawSignViewEben.IReturnDate() {
                @Override
                public void selectDate(String mpath,String name) throws JSONException {
                    path = mpath;
                    signName = name;
                    returnDate.selectDate(mpath,name);
                    pop.dismiss();
                }
                @Override
                public void selectCancle() {
                    returnDate.selectCancle();
                    pop.dismiss();
                }
            });
            // 点击其他地方消失
            ColorDrawable dw = new ColorDrawable(0x000000);
            pop.setBackgroundDrawable(dw);

        }
    }

    public void showSignPopWindow(View v,final Fragment fragment){
        if (dr != null) {
            if(fragment==null) {
                this.baseActivity.getWindow().getDecorView().getGlobalVisibleRect(frame);
            }else{

                fragment.getView().getGlobalVisibleRect(frame);
            }
            // Measured again because the window or fragment may have been resized since
            // construction; the popup is then placed at the frame's left and top.
            int wid = frame.right-frame.left;
            pop.setWidth(wid);
            pop.showAtLocation( v,
                    Gravity.NO_GRAVITY, frame.left, frame.top);
        }

        // 监听布局变化，调整弹窗位置和大小
        if(viewObserver!=null)v.getViewTreeObserver().removeOnGlobalLayoutListener(viewObserver);
        viewObserver = ()->{
            RxJavaKt.runOnUiThread(()->{
                // 重新指定弹窗宽度
                if(pop.isShowing()){
                    Rect newFrame = new Rect();
                    if(fragment==null) {
                        baseActivity.getWindow().getDecorView().getGlobalVisibleRect(newFrame);
                    }else{
                        fragment.getView().getGlobalVisibleRect(newFrame);
                    }
                    // Comparing every edge means layout passes that leave the bounds unchanged do
                    // not call update.
                    if(newFrame.top!=frame.top||newFrame.left!=frame.left||newFrame.bottom!=frame.bottom||newFrame.right!=frame.right){
                        frame = newFrame;
                        int wid = frame.right - frame.left;
                        // PopupWindow.update treats -1 as "leave unchanged", and MATCH_PARENT is
                        // -1, so only position and width change here.
                        pop.update(frame.left,frame.top,wid,ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                }
                return null;
            });

        };
        v.getViewTreeObserver().addOnGlobalLayoutListener(viewObserver);
    }

    /**
     * Lets callers change or listen to the confirm button directly.
     */
    public TextView getBtnOk(){
        return this.btnOK;
    }

    /**
     * Cancel calls dr.cancle() and confirm calls dr.confirm(); clicks on any other view are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == tvReturn) {
            if(dr!=null){
                dr.cancle();
            }
        } else if (v == btnOK) {
            if(dr!=null){
                dr.confirm();
            }
        }
    }
}
