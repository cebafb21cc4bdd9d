/*
 * Hosts the DrawSignView pad in a full-height PopupWindow sized to the visible area of either the
 * activity window or a fragment's view, with cancel and OK bar buttons that forward to the pad.
 * The pad's result callback stores the path and stamp name, passes them to the caller's
 * IReturnDate and dismisses the popup. showSignPopWindow places the popup at the current visible
 * frame. It also registers a global-layout listener on the parent that moves and resizes the popup
 * whenever that frame changes, for example when the keyboard appears and the status bar hides.
 */
package com.rentedex.cmp.plugins.signature;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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

/**
 * 签章目前分为2种形式.
 * （1）印章，直接签领导确认即可.
 * （2）签名，签名内容为签名时手写输入或者文字.
 */
public class SignPopWindow implements View.OnClickListener {
    private Activity baseActivity;

    private LayoutInflater mInflater;

    private View v;
    private TextView tvReturn;
    private TextView btnOK;

    DrawSignView dr;

    private String path = "";
    private String signName = "";

    PopupWindow pop;
    /**
     * Last measured visible rectangle in screen coordinates; the layout listener compares new
     * measurements against it and replaces it when they differ.
     */
    Rect frame = new Rect();

    public SignPopWindow(Activity activity, Fragment fragment, HanderSignatureParm sp, DrawSignView.IReturnDate returnDate) {
        baseActivity = activity;
        mInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = mInflater.inflate(R.layout.sg_view_sign_pop, null);
        tvReturn = v.findViewById(R.id.tv_bar_cancle);
        tvReturn.setTextColor(baseActivity.getResources().getColor(R.color.theme_bgc));
        btnOK = v.findViewById(R.id.tv_bar_btnitem);
        btnOK.setTextColor(baseActivity.getResources().getColor(R.color.theme_bgc));
        tvReturn.setOnClickListener(this);
        btnOK.setOnClickListener(this);
        // With no fragment the decor view's visible area is used; otherwise the fragment's root
        // view is used, so its getView must be non-null here.
        if (fragment == null) {
            this.baseActivity.getWindow().getDecorView().getGlobalVisibleRect(frame);
        } else {
            fragment.getView().getGlobalVisibleRect(frame);
        }
        int width = frame.right - frame.left;
        FrameLayout fl = v.findViewById(R.id.fl_sign_content);
        dr = new DrawSignView(mInflater, sp, activity, width);
        dv = dr.getView();
        fl.addView(dv);
        if (dr != null) {
            // 设置自定义弹窗
            pop = new PopupWindow(v, width, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Path and name are stored before being forwarded. dismiss runs only after the
            // caller's selectDate returns, so a JSONException from it propagates and leaves the
            // popup open.
            dr.setReturn(new DrawSignView.IReturnDate() {
                @Override
                public void selectDate(String resultString, String signName) throws JSONException {
                    // 选择结束后返回数据进行显示.
                    path = resultString;
                    SignPopWindow.this.signName = signName;
                    // 返回选择结果.
                    returnDate.selectDate(path, signName);
                    pop.dismiss();
                }

                @Override
                public void selectCancle() {
                    returnDate.selectCancle();
                    pop.dismiss();

                }
            });

            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            // 设置弹窗背景
            pop.setBackgroundDrawable(dw);
        }
    }

    /**
     * Width is measured again on every show, so the popup follows size changes made since
     * construction.
     */
    public void showSignPopWindow(View parent, Fragment fragment) {
        if (dr != null) {
            if (fragment == null) {
                this.baseActivity.getWindow().getDecorView().getGlobalVisibleRect(frame);
            } else {
                fragment.getView().getGlobalVisibleRect(frame);
            }
            int width = frame.right - frame.left;
            pop.setWidth(width);
            // Placed at the frame's top-left corner in screen coordinates, using NO_GRAVITY.
            pop.showAtLocation(parent, Gravity.NO_GRAVITY, frame.left, frame.top);
        }

        //监听键盘弹出收起，pad在弹出的时候状态栏会消失，因此需要重新定位弹窗位置
        if (viewObserver != null) {
            parent.getViewTreeObserver().removeOnGlobalLayoutListener(viewObserver);

        }

        viewObserver = () -> {
            // The lambda returns null to satisfy the function type that runOnUiThread expects.
            RxJavaKt.runOnUiThread(() -> {
                // While showing, a change to any edge replaces the saved frame and updates the
                // position and width; a height of -1 leaves the current height unchanged.
                if (pop.isShowing()) {
                    Rect temp = new Rect();

                    if (fragment == null) {
                        baseActivity.getWindow().getDecorView().getGlobalVisibleRect(temp);
                    } else {
                        fragment.getView().getGlobalVisibleRect(temp);
                    }

                    if ((temp.top != frame.top || temp.left != frame.left) || (temp.bottom != frame.bottom || temp.right != frame.right)) {
                        frame = temp;
                        int width = frame.right - frame.left;
                        pop.update(frame.left, frame.top, width, -1);
                    }
                }
                return null;
            });
        };
        parent.getViewTreeObserver().addOnGlobalLayoutListener(viewObserver);
    }

    ViewTreeObserver.OnGlobalLayoutListener viewObserver;
    private View dv;

    @Override
    public void onClick(View view) {
        // Both buttons only delegate to the pad; the popup is dismissed through the result
        // callback set in the constructor.
        if (view == tvReturn) {
            if (dr != null) {
                dr.cancle();
            }
        } else if (view == btnOK) {
            if (dr != null) {
                dr.confirm();
            }
        }
    }
}
