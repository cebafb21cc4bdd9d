/*
 * Opens and caches signing popups for form fields and sends the finished signature back to
 * JavaScript. All state is static and shared between instances. signMap holds Properties parsed
 * from a field's fieldValue, signPopWindowMap holds one SignPopWindow per field, and
 * tCallbackContext is the callback from the latest showSignPop call. Both maps use the key
 * fieldName followed by affairId when present. The first show for a key parses the size, builds a
 * HanderSignatureParm and creates a popup. Its selectDate callback builds the picture and value
 * through SignatureUtils and reports them via setContentToForm. Later shows for that key reuse the
 * cached popup.
 */
package com.rentedex.cmp.plugins.signature;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.plugins.signature.entity.HanderSignatureParm;
import com.rentedex.cmp.plugins.signature.entity.IntHight;
import com.rentedex.cmp.plugins.signature.entity.MJINGESignature;
import com.rentedex.cmp.plugins.signature.utile.FilePathUtils;
import com.rentedex.cmp.plugins.signature.utile.SignatureUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingnatureControl {
    /**
     * Parsed fieldValue per field key, filled once per key and kept until clear().
     */
    public static Map<String, Properties> signMap;
    /**
     * One popup per field key, so reopening a field keeps its earlier drawing view and parameters.
     */
    public static Map<String, SignPopWindow> signPopWindowMap;
    /**
     * Replaced on every showSignPop, so results from any cached popup go to the most recent
     * caller.
     */
    public static CallbackContext tCallbackContext;

    /**
     * The maps stay allocated but empty; the callback is dropped, so a result arriving afterwards
     * is not reported.
     */
    public static void clear(){
        if(signMap!=null){
            signMap.clear();
        }
        if(signPopWindowMap!=null){
            signPopWindowMap.clear();
        }
        if(tCallbackContext!=null){
            tCallbackContext = null;
        }
    }

    public SingnatureControl() {


    }

    /**
     * Returns without calling the callback when there is no SD card or tempJson is null; a
     * JSONException from a missing fieldValue propagates to the caller.
     */
    public void showSignPop(Activity activity, final Fragment fragment, View view, final JSONObject tempJson, CallbackContext callbackContext) throws JSONException {
        if (!FilePathUtils.judgeIsExistSdCard()) {
            Toast.makeText(activity,"无sd卡，不能进行签章操作",Toast.LENGTH_SHORT).show();
            return;
        }
        if (tempJson == null) {

            return;
        }
        // Stored before the fieldName check, so even a call that shows only the "fileName is null"
        // toast replaces the previous callback.
        tCallbackContext = callbackContext;

        if(signMap==null){
            signMap = new HashMap<>();
        }

        if (tempJson.has("fieldName")&&tempJson.get("fieldName")!=null) {
            // For example fieldName "sign1" with affairId "42" gives the key "sign142".
            String key = tempJson.get("fieldName").toString();
            if (tempJson.has("affairId")&&tempJson.get("affairId")!=null) {
                key += tempJson.get("affairId").toString();
            }
            // fieldValue is read only the first time a key is seen; later values are ignored until
            // clear().
            if(!signMap.containsKey(key)){
                signMap.put(key,SignatureUtils.getProperties(tempJson.get("fieldValue").toString()));
            }
            SignPopWindow signPopWindow = null;

            int screenWidth = 100;
            int screenHeight = 100;
            if(signPopWindowMap == null){
                signPopWindowMap = new HashMap<>();
            }
            // A cached popup keeps the width, height, organisation name and URLs from the call
            // that created it.
            if(signPopWindowMap.containsKey(key)){
                signPopWindow = signPopWindowMap.get(key);
            }else {
                try {
                    // If width or height is missing, get throws before either size is assigned, so
                    // both stay 100.
                    String ww = tempJson.get("width").toString();
                    // Strips a trailing unit, for example "120px" becomes "120".
                    if (ww.endsWith("px")) {
                        ww = ww.substring(0, ww.length() - "px".length());
                    }
                    String hh = tempJson.get("height").toString();
                    if (hh.endsWith("px")) {
                        hh = hh.substring(0, hh.length() - "px".length());
                    }
                    // getNum yields 0 for unparsable text, which leads to the fallback below;
                    // negative values are not zero and are kept.
                    screenWidth = Integer.valueOf(getNum(ww));
                    screenHeight = Integer.valueOf(getNum(hh));
                    // 宽高无效时使用默认100*100
                    if (screenWidth == 0 || screenHeight == 0) {
                        try {
                            Toast.makeText(activity, "无法获取控件宽高默认100*100(传递值为 sw: " + ww + "sh: " + hh + ")",
                                    Toast.LENGTH_SHORT).show();
                            screenWidth = 100;
                            screenHeight = 100;
                        } catch (Exception e) {
                            Toast.makeText(activity, "无法获取控件宽高默认100*100",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, "无法获取控件宽高默认100*100",
                            Toast.LENGTH_SHORT).show();
                }
                // Final copies so the selectDate callback can capture the size.
                final int w = screenWidth, h = screenHeight;
                HanderSignatureParm parm = new HanderSignatureParm();
                parm.width = w;
                parm.height = h;
                if (tempJson.has("signatureListUrl")) {
                    parm.signatureListUrl = tempJson.getString("signatureListUrl");
                }
                if (tempJson.has("signaturePicUrl")) {
                    parm.signaturePicUrl = tempJson.getString("signaturePicUrl");
                }
                if (tempJson.has("hasSignetures")) {
                    parm.hasSignetures = tempJson.getBoolean("hasSignetures");
                }
                if (tempJson.has("currentOrgID")) {
                    parm.currentOrgID = tempJson.getString("currentOrgID");
                }
                if (tempJson.has("currentOrgName")) {
                    parm.currentOrgName = tempJson.getString("currentOrgName");
                }
                if (tempJson.has("affairId")) {
                    parm.affairId = tempJson.getString("affairId");
                }
                // The org name falls back to the logged-in user's name, and if that is blank the
                // literal text "null" is used.
                if (parm.currentOrgName == null || parm.currentOrgName.equals("")) {
                    String format = CMPUserInfoManager.getUserInfo().getUserName();
                    if (format != null && !format.trim().equals("")) {
                        parm.currentOrgName = format;
                    }else {
                        parm.currentOrgName = "null";
                    }
                }
                // Captured at creation, so a reused popup always signs with this name.
                final String name = parm.currentOrgName;
                signPopWindow = new SignPopWindow(activity,fragment, parm, new DrawSignView.IReturnDate() {

                    @Override
                    public void selectDate(final String path, final String name1)
                            throws JSONException {
                        // An empty path ends the callback without reporting anything to
                        // JavaScript.
                        if (path == null || "".equals(path)) {
                            return;
                        }

                        // Rebuilt from the same tempJson, so it matches the key used when the
                        // Properties were stored.
                        String key = tempJson.get("fieldName").toString();
                        if (tempJson.has("affairId")&&tempJson.get("affairId")!=null) {
                            key += tempJson.get("affairId").toString();
                        }
                        Properties pties = null;
                        if(signMap.containsKey(key)){
                            pties = signMap.get(key);
                        }
                        // hasSign is true only when the returned name is non-empty.
                        boolean hasSign = name1 != null && !"".equals(name1);
                        IntHight intHight = new IntHight();

                        String picData = SignatureUtils.creatDisplayBitmap(name, path, pties, w, h, false);
                        String tFileValueString = SignatureUtils.creatValueString(name, path, pties, w, h, false, hasSign, intHight);

                        // If either SignatureUtils result is null, nothing is sent and the
                        // JavaScript callback stays pending.
                        if (picData == null || tFileValueString == null) {
                            return;
                        }

                        List<MJINGESignature> mList = new ArrayList<MJINGESignature>();
                        MJINGESignature tJINGESignature = new MJINGESignature();
                        tJINGESignature.setFieldValue(tFileValueString);
                        tJINGESignature.setPicData(picData);
                        tJINGESignature.setFieldName(tempJson.get("fieldName")
                                .toString());
                        // recordID and summaryID must be present; a missing one throws
                        // JSONException out of selectDate.
                        tJINGESignature.setRecordID(tempJson.get("recordID")
                                .toString());
                        tJINGESignature.setSummaryID(tempJson.get("summaryID")
                                .toString());
                        tJINGESignature.setWidth(w + "");
                        tJINGESignature.setHeight(h + "");
                        mList.add(tJINGESignature);
                        setContentToForm(mList);

                        return;
                    }

                    // Cancelling sends nothing, so the JavaScript callback is never completed for
                    // that call.
                    @Override
                    public void selectCancle() {


                    }
                });
                signPopWindowMap.put(key,signPopWindow);
            }
            signPopWindow.showSignPopWindow(view,fragment);
        } else {
            Toast.makeText(activity, "fileName is null", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gson serialises the list, and the text is re-parsed into an org.json JSONArray because the
     * Cordova callback expects that type; any failure is reported as an error instead.
     */
    private void setContentToForm(List<MJINGESignature> mList) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(mList);
            JSONArray drivers = new JSONArray(json);
            if (tCallbackContext != null) {
                tCallbackContext.success(drivers);
            }
        } catch (Exception e) {
            if (tCallbackContext != null) {
                tCallbackContext.error("回设签章错误:" + e.toString());
            }
        }
    }


    // 获取数字
    private int getNum(String a){
        // Parses with Double and truncates toward zero: "12.9" gives 12 and "-3.5" gives -3, while
        // null or "abc" gives 0.
        if(a == null){
            return 0;
        }
        double value;
        try {
            value = Double.valueOf(a);
        }catch (Exception e){
            return 0;
        }
        return (int) value;
    }

}
