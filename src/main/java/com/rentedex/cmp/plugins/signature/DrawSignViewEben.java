/*
 * Builds a handwriting pad on a PennableLayout where the user can undo, clear, pick a pen colour
 * and width (kept in the "pen" SharedPreferences), and optionally stamp a server-supplied
 * signature image into the ink. The constructor starts an asynchronous signature-list request, and
 * drawSignHandler reveals the stamp button when the list arrives. Picking a stamp opens a name
 * list, then a password dialog, then posts to the picture URL. The returned base64 image travels
 * back through the handler and is inserted into the ink. confirm() exports the ink as a
 * white-backed PNG and reports its path and the chosen stamp name through IReturnDate.
 * setPopWindow must be called before any stamp is inserted, because insertion enables the pop
 * window's OK button.
 */
package com.rentedex.cmp.plugins.signature;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ebensz.eink.api.PennableLayout;
import com.ebensz.penpanel.PenPanel;
import com.ebensz.widget.PenPickerView;
import com.google.gson.Gson;
import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.DensityUtil;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_http.handler.CMPObjHttpResponseHandler;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.plugins.signature.entity.HanderSignatureParm;
import com.rentedex.cmp.plugins.signature.entity.MSignature;
import com.rentedex.cmp.plugins.signature.utile.FilePathUtils;
import com.rentedex.cmp.plugins.signature.utile.ImageUtile;
import com.rentedex.cmp.plugins.signature.utile.SignatureUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the stamp, undo and clear items; the pen picker row gets its own anonymous
 * listener in the constructor.
 */
public class DrawSignViewEben implements View.OnClickListener {

    private EditText edt_signe_enterpassword;
    private PennableLayout layout;
    /**
     * Stays null until the list request succeeds with a non-null body; showSignList treats null or
     * empty as having no signatures.
     */
    private List<MSignature> sglist;
    private LinearLayout ll_sign = null;
    private Activity baseActivity;
    private HanderSignatureParm baseArgsParam;
    /**
     * Receives confirm and cancel results; while it is null, cancle and finish do nothing.
     */
    private IReturnDate returndate = null;
    /**
     * Path returned by the last successful save; if saving fails, finish reports whatever value it
     * held before, initially empty.
     */
    private String path = "";
    /**
     * Name of the stamp last picked in the list, reported alongside the path; it stays set even if
     * the password step is cancelled.
     */
    private String signName = "";

    public DrawSignViewEben(LayoutInflater inflater, HanderSignatureParm sp, Activity at) {
        baseActivity = at; // activity.
        baseArgsParam = sp; // 参数对象.
        try {
            // 初始化视图.
            dv = inflater.inflate(R.layout.sg_draw_view_eben, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        layout = dv.findViewById(R.id.inkEditior);
        layout.setSideKeyEnable(true);
        // Target export width that confirm compares against the ink width converted with px2dip.
        width = sp.width;
        // 初始化事件.
        dv.findViewById(R.id.ll_signature_revoke).setOnClickListener(this);
        dv.findViewById(R.id.ll_signature_clear).setOnClickListener(this);
        ll_sign = dv.findViewById(R.id.ll_signature_dzqz);
        ll_sign.setOnClickListener(this);
        // 默认情况下，不显示手写签章.
        ll_sign.setVisibility(View.GONE);
        if (sp.hasSignetures) {
            ll_sign.setVisibility(View.VISIBLE);
        }
        // 获取记录颜色和粗细值
        SharedPreferences sp_w = baseActivity.getSharedPreferences("pen", Context.MODE_PRIVATE);
        // 0 means no saved value, so the layout keeps its default stroke; a saved colour or width
        // of exactly 0 therefore cannot be told apart from unset.
        int color = sp_w.getInt("color", 0);
        float w = sp_w.getFloat("width", 0);
        // 设置画笔颜色和粗细
        if (color != 0)
            layout.setStrokeColor(color);
        if (w != 0)
            layout.setStrokeWidth(w);

        String pkgName = baseActivity.getPackageName();
        penPickerView = new PenPickerView(baseActivity, pkgName);
        // Each pen change applies to the ink at once and replaces the stored values;
        // editor.clear() first drops any other keys in the "pen" file.
        penPickerView.onAdded(null, new PenPanel.Callback() {
            @Override
            public void sendPenChanged(Context Arg0, PenPanel.Pen newPen) {
                layout.setStrokeColor(newPen.getPenColor());
                layout.setStrokeWidth(newPen.getPenWidth());
                SharedPreferences.Editor editor = baseActivity.getSharedPreferences("pen", Context.MODE_PRIVATE).edit();
                editor.clear();
                editor.putInt("color", newPen.getPenColor());
                editor.putFloat("width", newPen.getPenWidth());
                editor.commit();
            }
        });

        LinearLayout ll = dv.findViewById(R.id.ll_sign);
        ll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (penPickerView != null) {
                    penPickerView.show(baseActivity, null);
                }
            }
        });
        // Used to hide the soft keyboard after the picture request finishes or the password dialog
        // is cancelled.
        inputMethodManager = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The list result is posted to drawSignHandler, which already exists because field
        // initialisers run before the constructor body.
        initSinglList();
    }

    // 视图对象.
    private View dv;

    /**
     * 返回画板视图.
     *
     * @return
     */
    public View getView() {
        return dv;
    }


    private InputMethodManager inputMethodManager;
    private PenPickerView penPickerView;

    /**
     * 2，确认执行，主动方法.
     */
    public void confirm() {
        // Exports only the bounding box of the ink, with the pixel size converted to dip for the
        // output bitmap.
        Rect r = layout.computeBounds(new Rect());
        int width = r.width();
        int height = r.height();
        Bitmap bitmap = layout.export(r, DensityUtil.px2dip(width), DensityUtil.px2dip(height));
        // 生成的图片可能会出现失真问题 在这里要做处理
        if (this.width < DensityUtil.px2dip(width)) {
            double scale = DensityUtil.px2dip(width) / (double) this.width;
            double newheight = height / scale;
            // Pattern "0" formats to a whole number with DecimalFormat's default half-even
            // rounding, so the string parses as an int.
            String newHeightStr = new DecimalFormat( "0").format(newheight);
            int newHeight = Integer.parseInt(newHeightStr);
            bitmap = layout.export(r, this.width, DensityUtil.px2dip(newHeight));
        }

        // An empty or unmodified pad only shows a tip; returndate is not notified.
        if (bitmap == null || (!layout.isDataModified())) {
            Toast.makeText(baseActivity, R.string.signature_tip_10, Toast.LENGTH_SHORT).show();
            return;
        }

        // Drawing the possibly transparent ink over a white RGB_565 canvas gives an opaque image
        // with no alpha channel.
        Bitmap.Config bitConfig = Bitmap.Config.RGB_565;
        Bitmap destImage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitConfig);
        Canvas canvas = new Canvas(destImage);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        try {
            // On success finish reports the returned path; on failure a toast is shown and finish
            // still runs with the earlier path value.
            path = ImageUtile.saveBitmapToFlie(destImage, "temp.png", FilePathUtils.getPath("temp"));
            finish();
        } catch (Exception e) {
            Toast.makeText(baseActivity, R.string.signature_error_1, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 1，取消执行，主动方法.
     */
    public void cancle() {
        // Only notifies the receiver; the ink is left as it is.
        if (returndate != null) {
            returndate.selectCancle();
        }
    }

    /**
     * 3. 主动方法，执行成功返回信息，可返回空.
     */
    public void finish() {
        // Exceptions from the receiver, including the declared JSONException, are printed and not
        // rethrown.
        if (this.returndate != null) {
            try {
                returndate.selectDate(path, signName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setReturn(IReturnDate ret) {
        this.returndate = ret;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_signature_dzqz:
                // The loaded bitmap is routed through drawSignHandler as message 1, so insertion
                // happens on that handler's thread. A null bitmap from a cancelled password dialog
                // is ignored there.
                DrawSignView.BitmapLoadInterface blf = new DrawSignView.BitmapLoadInterface() {
                    @Override
                    public void returnBitMap(Bitmap obj) {
                        Message m = new Message();
                        m.what = 1;
                        m.obj = obj;
                        drawSignHandler.sendMessage(m);
                    }
                };
                showSignList(this.sglist, blf);
                break;
            case R.id.ll_signature_revoke:
                signatureBackEvent();
                break;
            case R.id.ll_signature_clear:
                clearInkEvent();
                break;
        }
    }

    /**
     * 返回按钮事件.
     */
    private void signatureBackEvent() {
        // Undo is attempted only while the layout reports modified data.
        if (layout.isDataModified()) {
            layout.undo();
        }
    }

    /**
     * 重签按钮事件.
     */
    private void clearInkEvent() {
        // Clears all ink and stamps, then forces a redraw.
        layout.clear();
        layout.invalidate();
    }

    /**
     * 定义窗体对象.
     */
    private SignPopWindowEben pop;

    /**
     * 手写签章流程.
     * 手写签章按钮重要流程：
     * （1）获取签章列表.
     * （2）点击手写签章按钮，加载列表并弹出所有签章.
     * （3）点击某一个签章，弹出签章密码对话框，点击确定按钮后将获取签章图片显示
     * （4）获取到签章图片后显示到PennableLater控件上.
     */

    /**
     * <p>Title: setPopWindow</p>
     * <p>Description: 设置弹出窗体.</p>
     */
    public void setPopWindow(SignPopWindowEben popWindow) {
        // Must be set before a stamp is inserted, because handler message 1 calls setBtnEnable,
        // which dereferences pop.
        pop = popWindow;
    }

    /**
     * <p>Title: setBtnEnable</p>
     * <p>Description: 设置确认按钮是否可用</p>
     */
    private void setBtnEnable(boolean b) {
        pop.getBtnOk().setEnabled(b);
    }

    /**
     * 获取签章列表.
     */
    private void initSinglList() {

        // Requests at most once per loaded list; a missing or blank URL skips the request, so the
        // button keeps the visibility set in the constructor.
        if (sglist == null) {
            String url = baseArgsParam.signatureListUrl;
            if (url == null || "".equals(url.trim())) {
                return;
            }
            OkHttpRequestUtil.getAsync(url, new CMPObjHttpResponseHandler<List<MSignature>>() {
                @Override
                public void onSuccess(List<MSignature> obj) {
                    // A null body is ignored, leaving sglist null.
                    if (obj == null) {
                        return;
                    }
                    sglist = obj;
                    Message message = new Message();
                    message.what = 3;

                    // Message 3 makes the stamp button visible even when the caller passed
                    // hasSignetures as false.
                    drawSignHandler.sendMessage(message);
                }

                @Override
                public void onError(String erMessage) {
                    Toast.makeText(baseActivity, R.string.signature_load_list_error, Toast.LENGTH_SHORT).show();
                    LogUtils.e("加载签章列表错误" + erMessage);
                }
            });
        }
    }

    /**
     * 显示输入密码框.
     */

    private void showEnterPassWordDialog(final DrawSignView.ButtonOnClickInerface buttonListener) {

        // Each call inflates a new dialog and replaces edt_signe_enterpassword, which both buttons
        // then read.
        LayoutInflater factory = LayoutInflater.from(baseActivity);
        View textEntryView = factory.inflate(R.layout.sg_enterpassword, null);
        edt_signe_enterpassword = textEntryView.findViewById(R.id.edt_signe_enterpassword);
        Dialog dialog = new AlertDialog.Builder(baseActivity).setTitle(baseActivity.getString(R.string.signature_password))
                .setView(textEntryView)
                .setPositiveButton(baseActivity.getString(R.string.common_sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // OK always passes a non-null string, possibly empty, so the listener can
                        // tell it apart from cancel, which passes null.
                        String testVal = edt_signe_enterpassword.getText().toString();
                        if (testVal == null) {
                            testVal = "";
                        }
                        if (buttonListener != null) {
                            buttonListener.returnString(testVal);
                        }

                    }
                }).setNegativeButton(baseActivity.getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        inputMethodManager.hideSoftInputFromWindow(edt_signe_enterpassword.getWindowToken(), 0);
                        if (buttonListener != null) {
                            buttonListener.returnString(null);
                        }
                    }
                })
                .create();
        // 弹出对话框
        if (baseActivity != null && !baseActivity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 获取签章图片.
     */
    private void getSigle(String signatureName, long signatrueId, String siganturePW, final DrawSignView.BitmapLoadInterface biflistener) {
        // A missing or blank picture URL returns silently, so the chosen stamp produces no image
        // and no message.
        String url = baseArgsParam.signaturePicUrl;
        if (url == null || "".equals(url.trim())) {
            return;
        }

        // The request body is a JSON object of stamp name, password, stamp id and current affair
        // id, serialised with Gson.
        Map<String, Object> map = new HashMap<>();

        map.put("markName", signatureName);
        map.put("password", siganturePW);
        map.put("signatureID", signatrueId);
        // 当前事项ID.
        map.put("affairId", baseArgsParam.affairId);

        Gson gson = new Gson();
        String json = gson.toJson(map);
        OkHttpRequestUtil.postAsync(url, json, new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String obj) {
                inputMethodManager.hideSoftInputFromWindow(dv.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The literal reply false means the password was rejected; any other reply is
                // treated as image data.
                if ("false".equals(obj)) {
                    Toast.makeText(baseActivity, R.string.signature_tip_password_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Quotes are stripped so a JSON-quoted string becomes raw text. A data-URI prefix
                // is then cut after the 7-character marker "base64,", so
                // "data:image/png;base64,XYZ" becomes "XYZ".
                String base64 = obj.replaceAll("\"", "");
                // 如果带有 base64, 前缀则将其去掉.
                if (base64 != null && base64.contains("base64,")) {
                    base64 = base64.substring(base64.indexOf("base64,") + 7);
                }

                Bitmap bt = SignatureUtils.getBitmapBySourceData(base64);

                // The decoded bitmap, possibly null, goes to the listener, which forwards it as
                // handler message 1.
                biflistener.returnBitMap(bt);

            }

            @Override
            public void onError(JSONObject erMessage) {
                inputMethodManager.hideSoftInputFromWindow(dv.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                Toast.makeText(baseActivity, R.string.signature_load_img_error, Toast.LENGTH_SHORT).show();
                LogUtils.e("加载签章图片错误" + erMessage);
            }
        });
    }

    /**
     * 弹出签章列表.
     */
    private void showSignList(final List<MSignature> msglist, final DrawSignView.BitmapLoadInterface biflistener) {
        // An empty or not-yet-loaded list shows a toast and opens no dialog.
        if (msglist == null || msglist.size() == 0) {
            Toast.makeText(baseActivity, R.string.signature_nosignture, Toast.LENGTH_SHORT).show();
            return;
        }

        // Item positions match list indexes, so the clicked index selects the same MSignature.
        String[] _listItems = new String[msglist.size()];
        int i = 0;
        for (final MSignature ms : msglist) {
            _listItems[i] = ms.getMarkName();
            i++;
        }

        Dialog dialog = new AlertDialog.Builder(baseActivity).setTitle(baseActivity.getString(R.string.signature_tip_2))
                .setItems(_listItems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final MSignature ms = msglist.get(which);
                        // The name is stored before the password is requested, so a later confirm
                        // reports it even when the password step is cancelled or fails.
                        signName = ms.getMarkName();
                        // 获取到当前选择的签章后，
                        // 弹出输入密码窗体.
                        showEnterPassWordDialog(new DrawSignView.ButtonOnClickInerface() {
                            @Override
                            public void returnString(String str) {

                                // Cancel sends a null bitmap, which handler message 1 ignores.
                                if (str == null) {
                                    biflistener.returnBitMap(null);
                                } else {
                                    getSigle(signName, ms.getId(), str, biflistener);
                                }

                            }
                        });
                    }
                }).setIcon(null).setNegativeButton(baseActivity.getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();

        // 弹出对话框
        if (baseActivity != null && !baseActivity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * <p>Description: 获取到签章图片后，进行显示.</p>
     */
    final Handler drawSignHandler = new Handler() {
        // Message 1 inserts a stamp bitmap at layout position (100, 100), message 3 reveals the
        // stamp button, and message 2 does nothing.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 将获取到的签章图片进行显示.
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (bitmap != null) {
                        // 定义宽度
                        int width = 200;
                        int height = 200;
                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();
                        if (w < width || h < height) {
                            layout.insertImage(100, 100, bitmap);
                        } else {
                            layout.insertImage(100, 100, bitmap);
                        }
                        // 首次插入签章时显示提示遮罩
                        if (!alreadyAdd) {
                            showPromptView();
                        }
                        layout.invalidate();
                        alreadyAdd = true; // 进行签章显示后设置为true
                        // Enabling the OK button depends on pop having been set through
                        // setPopWindow.
                        setBtnEnable(true);
                    }

                    break;
                case 2:
                    break;
                case 3:
                    if (ll_sign != null) {
                        ll_sign.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };
    /**
     * Target export width copied from the parameter object and read by confirm; the local width
     * variables in confirm and the handler are separate values.
     */
    private int width;
    private boolean alreadyAdd = false;

    /**
     * <p>Title: showPromptView</p>
     * <p>Description: 手写签章遮罩显示</p>
     */
    private void showPromptView() {
        // Window-style parameters are built, but the overlay is added as a child of the ink layout
        // at offset (100, 100) and full size, since -1 equals MATCH_PARENT.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // 加上这个属性，总是在左上角开始定位
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 100;
        layoutParams.y = 100;
        layoutParams.dimAmount = 0.5f;
        layoutParams.height = -1;
        layoutParams.width = -1;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_DITHER;
        // 制定图片格式为透明
        layoutParams.format = PixelFormat.TRANSLUCENT;// 支持透明
        layoutParams.windowAnimations = 0;
        LayoutInflater li = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View ePromptView = li.inflate(R.layout.sign_prompt_eben, null);
        ImageView imgSignPop = ePromptView.findViewById(R.id.img_sign_pop);
        imgSignPop.setImageResource(R.drawable.eben_sign_tip);
        layout.addView(ePromptView, layoutParams);
        layout.invalidate();
        // The overlay stays over the ink until it is tapped, which removes it.
        ePromptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.removeView(ePromptView);
            }
        });
    }

    /**
     * 结果回调方法接口.
     *
     */
    public interface IReturnDate {

        /**
         * 执行结果，需要返回参数.
         *
         * @param resultString 返回的结果信息.
         */
        void selectDate(String resultString, final String signatureName) throws JSONException;

        /**
         * 选择取消.
         */
        void selectCancle();
    }
}
