package com.rentedex.cmp.plugins.phone;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.rentedex.cmp.common.utils.DeviceUtils;
import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;

import java.util.TimeZone;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.device.Device;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device info plugin that adds brand names, pad detection and soft keyboard control.
 */
public class CMPDevicePlugin extends CordovaPlugin {
    public static final String TAG = "Device";

    public static String platform;                              // Device OS
    public static String uuid;                                  // Device UUID

    private static final String    ANDROID_PLATFORM                 = "androidphone";
    private static final String    ANDROID_PLATFORM_AFTER_7_1_SP1                 = "android";
    private static final String    ANDROID_PAD_PLATFORM                 = "androidpad";
    private static final String    AMAZON_PLATFORM                  = "amazon-fireos";
    private static final String    AMAZON_DEVICE                    = "Amazon";




    /**
     * Constructor.
     */
    public CMPDevicePlugin() {
    }

    /**
     * Sets the context of the Command. This can then be used to do things like
     * get file paths associated with the Activity.
     *
     * @param cordova The context of the main Activity.
     * @param webView The CordovaWebView Cordova is running in.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Written into the stock Device plugin's static field so that getDeviceInfo returns this
        // value.
        Device.uuid = getUuid();
    }

    /**
     * Executes the request.
     *
     * @param action          The action to execute.
     * @param args            JSONArry of arguments for the plugin.
     * @param callbackContext The callback id used when calling back into JavaScript.
     * @return whether the action was handled.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Every field is read fresh on each call, except uuid, which is read once in initialize.
        if ("getDeviceInfo".equals(action)) {
            JSONObject r = new JSONObject();

            r.put("uuid", Device.uuid);
            r.put("version", this.getOSVersion());
            r.put("platform", this.getPlatform());
            r.put("model", this.getModel());
            r.put("manufacturer", this.getManufacturer());
            r.put("isVirtual", this.isVirtual());
            r.put("serial", this.getSerialNumber());
            r.put("enbrand", getEnBrand());
            r.put("cnbrand", getCnBrand());
            callbackContext.success(r);
        }else if("hideSoftKeyboard".equals(action)){
            // 隐藏软键盘
            View currentFocusView = cordova.getActivity().getCurrentFocus();
            if (currentFocusView != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) cordova.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
                }
            }
            // Success is reported even when no view has focus and nothing changed.
            callbackContext.success();
        }else if("showSoftKeyboard".equals(action)){
            // 展示软键盘
            View currentFocusView = cordova.getActivity().getCurrentFocus();
            if (currentFocusView != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) cordova.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example
                    // by hideSoftKeyboard.
                    inputMethodManager.showSoftInput(currentFocusView, InputMethodManager.SHOW_FORCED);
                }
            }
            // Success is reported even when no view has focus and nothing changed.
            callbackContext.success();
        }else if("isSoftKeyboardShow".equals(action)){
            // 软键盘是否展示
            callbackContext.success(DisplayUtil.isSoftShowing(cordova.getActivity()) ? 1 : 0);
        }else {
            return false;
        }

        return true;
    }

    /**
     * Amazon is checked first and always wins. When versionCompare(V_7_1_SP1) holds, the result is
     * "androidpad" or "android". Otherwise it is "androidphone".
     */
    public String getPlatform(){
        String platform;
        if (isAmazonDevice()) {
            platform = AMAZON_PLATFORM;
        } else if(ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1_SP1)){
            if(DeviceUtils.isPad(cordova.getActivity())){
                platform = ANDROID_PAD_PLATFORM;
            }else{
                platform = ANDROID_PLATFORM_AFTER_7_1_SP1;
            }
        }else {
            platform = ANDROID_PLATFORM;
        }
        return platform;
    }

    /**
     * Get the device's Universally Unique Identifier (UUID).
     *
     * @return
     */
    public String getUuid() {
        // ANDROID_ID depends on the device, the user and, on newer Android, the app signing key.
        String uuid = Settings.Secure.getString(this.cordova.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        return uuid;
    }

    /**
     * 获取手机型号
     *
     * @return
     */
    public String getModel() {
        String model = android.os.Build.MODEL;
        return model;
    }

    /**
     * 获取手机产品名
     *
     * @return
     */
    public String getProductName() {
        String productname = android.os.Build.PRODUCT;
        return productname;
    }

    /**
     * 获取制造商
     *
     * @return
     */
    public String getManufacturer() {
        String manufacturer = android.os.Build.MANUFACTURER;
        return manufacturer;
    }

    /**
     * Get the device's serial number
     *
     * @return the serial number
     */
    public String getSerialNumber() {
        return Build.SERIAL;
    }

    /**
     * 获取品牌名称 - 英文
     * @return
     */
    public String getEnBrand(){
        return DeviceUtils.getEnBrand();
    }

    /**
     * 获取品牌名称 - 中文
     * @return
     */
    public String getCnBrand(){
        return DeviceUtils.getCnBrand();
    }

    /**
     * 获取设备的系统版本
     *
     * @return
     */
    public String getOSVersion() {
        String osversion = android.os.Build.VERSION.RELEASE;
        return osversion;
    }

    public String getSDKVersion() {
        // Build.VERSION.SDK is the API level as a string, for example "28".
        String sdkversion = android.os.Build.VERSION.SDK;
        return sdkversion;
    }

    public String getTimeZoneID() {
        TimeZone tz = TimeZone.getDefault();
        return (tz.getID());
    }

    /**
     * Function to check if the device is manufactured by Amazon
     *
     * @return
     */
    public boolean isAmazonDevice() {
        // This is an exact, case-sensitive match against "Amazon".
        if (android.os.Build.MANUFACTURER.equals(AMAZON_DEVICE)) {
            return true;
        }
        return false;
    }

    /**
     * Function to check if the device is a simulator
     *
     * @return
     */
    public boolean isVirtual() {
        // Heuristic: emulator builds usually have "generic" in the fingerprint or "sdk" in the
        // product name.
        return android.os.Build.FINGERPRINT.contains("generic") ||
                android.os.Build.PRODUCT.contains("sdk");
    }

}
