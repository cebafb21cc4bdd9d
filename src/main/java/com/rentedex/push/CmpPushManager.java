/*
 * Manages push-notification settings and vendor push registration through static methods that
 * share the callback state held in NotifierIntentUtils and PushUtile. Setting sources (a JSON
 * object from the caller, the newer M3 settings endpoint, or the older PNS endpoint) are
 * normalised into a PushConfigParm and passed to the private setPushConfig. That method saves the
 * config only when it differs from the stored one and tells a RongCallback to switch
 * do-not-disturb or quiet hours. Token registration picks vendor SDKs by device brand and answers
 * the caller from saved tokens. registerRemoteNotification then posts those tokens to the server.
 */
package com.rentedex.push;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.heytap.mcssdk.PushManager;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.utils.DeviceUtils;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.object.PushToken;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.push.entity.PushConfigParm;
import com.rentedex.push.entity.PushRerturnParm;
import com.rentedex.push.manager.CmpPushConnectivityManager;
import com.rentedex.push.utiles.NotifierIntentUtils;
import com.rentedex.push.utiles.PushUtile;
import com.vivo.push.PushClient;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: cmp 推送管理类
 */
public class CmpPushManager {
    private static String TAG = "CmpPushManager";
    /**
     * Appended to the plain server URL through M3UrlUtile.getVersionedUrlPath in
     * registerRemoteNotification, unlike the two settings paths below.
     */
    private static String REGISTER_PATH = "/api/pns/device/register";
    /**
     * Both settings paths go through M3UrlUtile.getRequestV5Path; the singular path is written by
     * setMuteConfigToServer and the plural one is read by getRemotePushConfig.
     */
    private static String SetPushConfig_PATH = "/rest/m3/config/user/new/message/setting";
    private static String GetPushConfig_PATH = "/rest/m3/config/user/new/message/settings";
    /**
     * Public and static, so registerPushContext overwrites it for the whole process.
     */
    public static CmpPushContext cmpPushContext;


    /**
     * 获取推送的消息
     * @param returnCallBackContext
     * @param context
     */
    public static void getRemoteNotification(CallbackContext returnCallBackContext, Context context) {
        // The pending notification payload is read from shared static state and consumed once.
        Map<String, Object> options = NotifierIntentUtils.mapOptions;
        if(options == null){
            // Error code 1000 is returned when no notification payload is pending.
            returnCallBackContext.error(CMPToJsErrorEntityUtile.creatError(1000,context.getString(R.string.param_error),"消息参数为空"));
        }else {
            JSONObject jsonObject = new JSONObject(options);
            returnCallBackContext.success(jsonObject);
        }
        // Cleared on both branches, so a second call returns error 1000 until a new notification
        // payload is stored.
        NotifierIntentUtils.mapOptions =null ;
    }

    /**
     * 注册推送回调
     */
    public static void registerPushContext(CmpPushContext context){
        // Replaces any previously registered context; there is no unregister apart from passing
        // null.
        cmpPushContext = context;
    }

    /**
     * 根据传入的 JSON 配置设置消息提醒
     * @param context
     * @param pushConfig
     * @param back
     * @throws JSONException
     */
    public static void setPushConfig(Context context, JSONObject pushConfig, RongCallback back) throws JSONException {
        // A null config does nothing, and back is never called.
        if(pushConfig != null){
            String soundRemindValue = pushConfig.optString("soundRemind");
            // A soundRemind of "1" or "0" marks the string-flag format, where each flag is "1" or
            // "0"; any other value is deserialised directly by Gson below.
            if("1".equals(soundRemindValue)||"0".equals(soundRemindValue)){
                // Missing flags default to "1", so an object holding only soundRemind "0" still
                // enables receiving and vibration.
                String useReceive = pushConfig.optString("useReceive","1");
                String vibrationRemind = pushConfig.optString("vibrationRemind","1");
                String soundRemind = pushConfig.optString("soundRemind","1");
                String startReceiveTime = pushConfig.optString("startReceiveTime","00:00:00");
                String endReceiveTime = pushConfig.optString("endReceiveTime","23:59:59");
                String formatTime;

                try {
                    // The time format is chosen by the last colon's position: "08:30:00" has it at
                    // index 5, giving HH:mm:ss, while "08:30" has it at 2, giving HH:mm.
                    if(startReceiveTime.lastIndexOf(":") > 3){formatTime="HH:mm:ss";}else{formatTime="HH:mm";};
                    // The parsed value is discarded; the call only validates, and any exception
                    // replaces the time with the full-day default.
                    AndroidKt.getTime(startReceiveTime,formatTime, Locale.getDefault());
                } catch (Exception e1) {
                    startReceiveTime="00:00:00";
                }
                try {
                    if(endReceiveTime.lastIndexOf(":") > 3){formatTime="HH:mm:ss";}else{formatTime="HH:mm";};
                    AndroidKt.getTime(endReceiveTime,formatTime, Locale.getDefault());
                } catch (Exception e1) {
                    endReceiveTime="23:59:59";
                }
                PushConfigParm pushConfigParm = new PushConfigParm();
                pushConfigParm.setUseReceive("1".equals(useReceive));
                pushConfigParm.setVibrationRemind("1".equals(vibrationRemind));
                pushConfigParm.setSoundRemind("1".equals(soundRemind));
                pushConfigParm.setEndReceiveTime(endReceiveTime);
                pushConfigParm.setStartReceiveTime(startReceiveTime);
                setPushConfig(context,pushConfigParm,back);
            }else{
                // Gson maps the JSON straight onto PushConfigParm's fields, with no time
                // validation or defaults.
                PushConfigParm pushConfigParm = new Gson().fromJson(pushConfig.toString(), PushConfigParm.class);
                setPushConfig(context,pushConfigParm,back);
            }
        }
    }
    /**
     * 设置免打扰模式
     * @param mute 是否是免打扰
     */
    public static void setMuteConfigToServer(boolean mute) {
        // Sends only the mute flag, as "1" or "0".
        String url = M3UrlUtile.getRequestV5Path(SetPushConfig_PATH);
        JSONObject params = new JSONObject();
        try {
            params.put("mute", mute?"1":"0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Fire-and-forget: success is only logged and errors are ignored, so callers learn nothing
        // about the result.
        OkHttpRequestUtil.postAsync(url, params.toString(), new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String stringResult) {
                LogUtils.d(TAG, "setMuteConfigToServer success!");
            }

            @Override
            public void onError(JSONObject errorResult) {

            }
        });
    }

    /**
     * 获取远程推送服务配置
     * @param context
     * @param back
     */
    public static void getRemotePushConfig(Context context, RongCallback back) {
        // 服务器版本达到 6.1sp2 才调用M3新接口
        if (!ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_6_1_SP2)) {
            // Servers older than 6.1 SP2 use the PNS settings endpoint instead; no finish listener
            // is passed.
            getPNSSetting(context, back, null);
            return;
        }

        String url = M3UrlUtile.getRequestV5Path(GetPushConfig_PATH);
        OkHttpRequestUtil.getAsync(url, new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String stringResult) {
                try {
                    JSONObject body=new JSONObject(stringResult);
                    // Any code other than "200" is silently ignored and back is not called.
                    if("200".equals(body.optString("code"))){
                        JSONObject data = body.getJSONObject("data");
                        String useReceive = data.optString("mainSwitch","1");
                        String vibrationRemind = data.optString("shake","1");
                        String soundRemind = data.optString("ring","1");
                        // The defaults here lack seconds, but a parse failure still substitutes
                        // "00:00:00" or "23:59:59".
                        String startReceiveTime = data.optString("startDate","00:00");
                        String endReceiveTime = data.optString("endDate","23:59");
                        String formatTime;

                        try {
                            if(startReceiveTime.lastIndexOf(":") > 3){formatTime="HH:mm:ss";}else{formatTime="HH:mm";};
                            AndroidKt.getTime(startReceiveTime,formatTime, Locale.getDefault());
                        } catch (Exception e1) {
                            startReceiveTime="00:00:00";
                        }
                        try {
                            if(endReceiveTime.lastIndexOf(":") > 3){formatTime="HH:mm:ss";}else{formatTime="HH:mm";};
                            AndroidKt.getTime(endReceiveTime,formatTime, Locale.getDefault());
                        } catch (Exception e1) {
                            endReceiveTime="23:59:59";
                        }
                        // mute is stored locally only when the server sends it; otherwise the
                        // previous stored value stays.
                        if (data.has("mute")) {
                            LocalDataUtile.saveDataForKey(
                                    "multi_device_mute",
                                    data.optString("mute", "1"),
                                    true,
                                    true,
                                    true);
                        }

                        PushConfigParm pushConfig = new PushConfigParm();
                        pushConfig.setUseReceive("1".equals(useReceive));
                        pushConfig.setVibrationRemind("1".equals(vibrationRemind));
                        pushConfig.setSoundRemind("1".equals(soundRemind));
                        pushConfig.setEndReceiveTime(endReceiveTime);
                        pushConfig.setStartReceiveTime(startReceiveTime);
                        // The server field names mainSwitch, shake and ring map to receive,
                        // vibration and sound, then go through the same change check as local
                        // settings.
                        setPushConfig(context, pushConfig, back);

                    }
                } catch (Exception e) {
                    // Parse failures, including a missing data object, end here without calling
                    // back.
                    LogUtils.e("获取消息设置返回数据格式错误");
                }
            }

            @Override
            public void onError(JSONObject errorResult) {
                LogUtils.e("获取消息设置状态错误!!!!");
            }
        });
    }


    /**
     * 推送配置获取并设置完成的回调
     */
    public interface OnPushSetFinish{
        /**
         * Called by getPNSSetting only after the fetched config has been applied, never on a
         * failed request or parse.
         */
        void onFinish();
    }
    /**
     * 从 PNS 服务获取推送配置
     * @param context
     * @param back
     * @param listener
     */
    public static void getPNSSetting(Context context, RongCallback back, OnPushSetFinish listener) {
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        // Without saved server info no request is made, and neither back nor the listener is
        // called.
        if (serverInfo != null) {
            // The user ID is taken from CMPUserInfoManager and appended to the path, so a
            // logged-in user is expected.
            String url = serverInfo.getServerurlForRentedex() + "/rest/pns/setting/get/" + CMPUserInfoManager.getUserInfo().getUserID();
            OkHttpRequestUtil.getAsync(url, new CMPStringHttpResponseHandler() {
                @Override
                public void onSuccess(String stringResult) {
                    try {
                        JSONObject root = new JSONObject(stringResult);
                        // optJSONObject can return null; the next line would then throw and fall
                        // into the outer catch, which only logs.
                        JSONObject data = root.optJSONObject("data");

                        String startReceiveTime = data.optString("startDate");
                        String endReceiveTime = data.optString("endDate");

                        String formatTime;
                        try {
                            if(startReceiveTime.lastIndexOf(":") > 3){formatTime="HH:mm:ss";}else{formatTime="HH:mm";};
                            AndroidKt.getTime(startReceiveTime, formatTime, Locale.getDefault());
                        } catch (Exception e1) {
                            startReceiveTime="00:00:00";
                        }
                        try {
                            if(endReceiveTime.lastIndexOf(":") > 3){formatTime="HH:mm:ss";}else{formatTime="HH:mm";};
                            AndroidKt.getTime(endReceiveTime, formatTime, Locale.getDefault());
                        } catch (Exception e1) {
                            endReceiveTime="23:59:59";
                        }

                        // settingContent is a JSON document stored as a string, so it is parsed
                        // again and its main object supplies the three switches.
                        String settingContent = data.optString("settingContent");
                        root = new JSONObject(settingContent);
                        JSONObject main = root.optJSONObject("main");

                        String mainSwitch = main.optString("mainSwitch");
                        String ring = main.optString("ring");
                        String shake = main.optString("shake");

                        PushConfigParm pushConfig = new PushConfigParm();
                        pushConfig.setUseReceive("1".equals(mainSwitch));
                        pushConfig.setVibrationRemind("1".equals(shake));
                        pushConfig.setSoundRemind("1".equals(ring));
                        pushConfig.setEndReceiveTime(endReceiveTime);
                        pushConfig.setStartReceiveTime(startReceiveTime);
                        setPushConfig(context, pushConfig, back);

                        // Notified only after setPushConfig returns without throwing.
                        if (listener != null)
                            listener.onFinish();
                    } catch (Exception e) {
                        LogUtils.e("获取消息提醒配置错误");
                    }
                }

                @Override
                public void onError(JSONObject errorResult) {
                    LogUtils.e("获取消息提醒配置错误" + errorResult.toString());
                }
            });
        }
    }

    // 配置有变化时保存，并按需更新免打扰设置
    private static void setPushConfig(Context context, PushConfigParm pushConfig, RongCallback back) throws JSONException {
        // Shared sink for every config source: it persists changes and drives the RongCallback
        // only on transitions.
        if (pushConfig == null)
            return;

        PushConfigParm oldPushTip = PushUtile.getPushTipParm(context);
        // Relies on PushConfigParm.equals, so an unchanged config causes no save and no callback.
        if (oldPushTip.equals(pushConfig)) {
            LogUtils.i(TAG, "属性一致，不进行设置信息的更新");
            return;
        }

        LogUtils.i(TAG, "属性不一致，进行保存");
        // The new config is saved before the callback runs, so the stored value is updated even if
        // the callback throws.
        pushConfig.serializationToSharee(context);
        PushUtile.clean();
        if (!pushConfig.isUseReceive()) {
            // Receiving was already off, so do-not-disturb is not sent again, even though other
            // fields changed and were saved.
            if (pushConfig.isUseReceive() == oldPushTip.isUseReceive())
                return;
            LogUtils.i(TAG, "设置免打扰");
            back.setDoNotDisturb();
        } else {
            // Quiet hours are resent when receiving was previously off or either boundary changed;
            // a change to sound or vibration alone sends nothing.
            if (!(oldPushTip.isUseReceive()
                    && oldPushTip.getStartReceiveTime().equals(pushConfig.getStartReceiveTime())
                    && oldPushTip.getEndReceiveTime().equals(pushConfig.getEndReceiveTime()))) {
                LogUtils.i(TAG, "设置免打扰时间段为" + pushConfig.getEndReceiveTime() + " " + pushConfig.getStartReceiveTime());
                // The receive window's end is passed as the quiet start and its start as the quiet
                // end. A receive window of 08:00 to 22:00 gives quiet hours 22:00 to 08:00.
                back.setNotiQuietHours(pushConfig.getEndReceiveTime(), pushConfig.getStartReceiveTime());
            }
        }
    }

    /**
     * 保存推送配置并开始注册离线推送
     * @param context
     * @param option 推送配置
     * @param returnCallBackContext 用于返回获取到的推送 token
     * @throws JSONException
     */
    public static void getRemoteNotificationToken(Activity context, JSONObject option, CallbackContext returnCallBackContext) throws JSONException {
        // A null option returns at once, leaving returnCallBackContext unanswered; otherwise the
        // option is saved before the SDKs start.
        if (option != null) {
            Gson gson = new Gson();
            PushConfigParm pushRegisterOption =   gson.fromJson(option.toString(), PushConfigParm.class);
            pushRegisterOption.serializationToSharee(context);
            PushUtile.clean();
            startPushWork(context,returnCallBackContext);
        }
    }
    /**
     * 初始化各厂商的推送SDK
     * @param context
     * @param returnCallBackContext
     */
    private static void startPushWork(final Activity context, final CallbackContext returnCallBackContext){
        // A one-element holder lets the listener created below read the platform list, which is
        // only assigned after the listener is registered.
        final String[][] pushPlatforms = new String[1][];
        String brand = DeviceUtils.getBrand();
        // The listener is installed before any SDK starts, so a token that arrives during
        // initialisation is still delivered.
        PushUtile.setOnTokenListener(new PushUtile.OnTokenListener() {

            @Override
            public void onTokenArrival() {
                // 从本地保存的推送 token 中获取
                PushRerturnParm pushRerturnParm = getPushReturnParm(pushPlatforms[0]);
                if(pushRerturnParm != null){
                    returnCallBackContext.success(pushRerturnParm.getJSONObject());
                    // The listener is removed only on success; after an error it stays installed,
                    // so a later token arrival can still succeed.
                    PushUtile.setOnTokenListener(null);
                }else{
                    // Error code 1021 is used when a token arrival finds no usable saved token for
                    // the chosen platforms.
                    JSONObject obj = CMPToJsErrorEntityUtile.creatError(1021, context.getString(R.string.register_error), "注册离线消息失败！");
                    returnCallBackContext.error(obj);
                }
            }
        });
        // The test asks whether the literal ends with brand, so it is case-sensitive: "xiaomi" or
        // "mi" matches, while "Xiaomi" does not.
        if("xiaomi".endsWith(brand)){//小米手机
            pushPlatforms[0] = new String[]{"xiaomi"};
            LogUtils.d("pushLog","register xiaomi");
            CmpPushConnectivityManager.initXiaoMi(context);
        }else if("huawei".endsWith(brand)){//华为手机
            pushPlatforms[0] = new String[]{"huawei"};
            LogUtils.d("pushLog","register huawei");
            CmpPushConnectivityManager.initHuaWei(context);
        }else if("vivo".endsWith(brand) && PushClient.getInstance(context).isSupport()){//vivo手机
            pushPlatforms[0] = new String[]{"vivo"};
            LogUtils.d("pushLog","register VIVO");
            CmpPushConnectivityManager.initVIVO(context);
        }else if("oppo".endsWith(brand) && PushManager.isSupportPush(context)){
            pushPlatforms[0] = new String[]{"oppo"};
            LogUtils.d("pushLog","register OPPO");
            CmpPushConnectivityManager.initOppO(context);
        }else{
            // All other devices register two platforms, so the result may carry a token for either
            // or both.
            pushPlatforms[0] = new String[]{"xiaomi","baidu"};
            LogUtils.d("pushLog","register xiaomi and baidu");
            CmpPushConnectivityManager.initXiaoMi(context);
            CmpPushConnectivityManager.initBaidu(context);
        }
        // token 可能已经保存过，直接返回
        PushRerturnParm pushRerturnParm = getPushReturnParm(pushPlatforms[0]);
        if(pushRerturnParm != null){
            PushUtile.setOnTokenListener(null);
            returnCallBackContext.success(pushRerturnParm.getJSONObject());
        }
    }
    /**
     * 根据本地保存的推送 token 生成 PushReturnParm
     * @param pushPlatforms
     * @return
     */
    private static PushRerturnParm getPushReturnParm(String[] pushPlatforms){
        // Returns null when platforms are not yet chosen or no token is saved, which callers treat
        // as still waiting or as an error.
        if(pushPlatforms == null)
            return null;
        PushToken pushToken = PushUtile.getPushToken();
        if(pushToken == null)
            return null;
        PushRerturnParm pushRerturnParm = new PushRerturnParm();
        pushRerturnParm.setPlatforms(pushPlatforms);

        boolean isHasToken = false;

        // Platforms keep the caller's order and key the token map by platform name. For
        // {"xiaomi","baidu"} with only a Xiaomi token saved, tokens holds just the xiaomi entry,
        // while platforms still lists both.
        for(String pushPlatform : pushPlatforms){
            String pushToketStr = null;

            // Each name is matched with the same suffix test as the brand check.
            if("baidu".endsWith(pushPlatform))
                pushToketStr = pushToken.getBaidu();
            else if("huawei".endsWith(pushPlatform))
                pushToketStr = pushToken.getHuawei();
            else if("xiaomi".endsWith(pushPlatform))
                pushToketStr = pushToken.getXiaomi();
            else if("vivo".endsWith(pushPlatform))
                pushToketStr = pushToken.getVivo();
            else if("oppo".endsWith(pushPlatform))
                pushToketStr = pushToken.getOppo();

            // Empty or null tokens are skipped, so a platform can appear in platforms but not in
            // tokens.
            if(pushToketStr != null && !"".equals(pushToketStr)){
                if(pushRerturnParm.getTokens() == null){
                    pushRerturnParm.setTokens(new HashMap<String,String>());
                }
                pushRerturnParm.getTokens().put(pushPlatform,pushToketStr);
                isHasToken = true;
            }
        }
        // The result is null unless at least one listed platform has a token.
        if(!isHasToken)
            return null;
        return pushRerturnParm;
    }


    /**
     * 注册离线
     * @param context
     */
    public static void registerRemoteNotification(final Activity context, final boolean rongSuccess) {
        try {
            // A local CallbackContext subclass receives the token result in place of a JavaScript
            // callback, so startPushWork is reused for native registration.
            startPushWork(context, new CallbackContext("",null){
                @Override
                public void success(JSONObject message) {
                    try {
                        String brand = DeviceUtils.getBrand();
                        UserInfo userInfo = CMPUserInfoManager.getUserInfo();
                        JSONObject obj = new JSONObject();
                        JSONArray array=new JSONArray();
                        // registerPlatform always lists all five vendors, whatever platform this
                        // device registered.
                        array.put("baidu");
                        array.put("xiaomi");
                        array.put("huawei");
                        array.put("oppo");
                        array.put("vivo");
                        obj.put("registerPlatform",array);
                        // registerNumber is the platform-to-token map built by getPushReturnParm.
                        obj.put("registerNumber", message.get("tokens"));
                        obj.put("deviceId", DeviceUtils.getUuid(context.getApplicationContext()));
                        obj.put("deviceType", "androidphone");
                        obj.put("userId", userInfo.getUserID());
                        obj.put("deviceFirm", brand);
                        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
                        // Uses the plain server URL with a versioned path, unlike the settings
                        // calls, which use the V5 path.
                        String url = serverInfo.getServerurl() + M3UrlUtile.getVersionedUrlPath(REGISTER_PATH);
                        OkHttpRequestUtil.postAsync(url, obj.toString(),
                                new CMPStringHttpResponseHandler() {

                                    @Override
                                    public void onError(JSONObject errorResult) {
                                        LogUtils.e("注册离线消息失败！！" + errorResult.toString());
                                        // Outcomes are stored under push_result only when
                                        // rongSuccess is false; otherwise they are only logged.
                                        if (!rongSuccess) {
                                            LocalDataUtile.saveDataForKey(
                                                    "push_result",
                                                    "离线消息注册失败:\n" + obj.toString() + "\n" + errorResult.toString(), true, false);
                                        }
                                    }

                                    @Override
                                    public void onSuccess(String stringResult) {
                                        LogUtils.i("注册离线结果" + stringResult);
                                        if (!rongSuccess) {
                                            LocalDataUtile.saveDataForKey(
                                                    "push_result",
                                                    "离线消息注册成功:\n" + obj.toString() + "\n" + stringResult, true, false);
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        LogUtils.e("注册离线消息失败！！");
                        if (!rongSuccess) {
                            LocalDataUtile.saveDataForKey(
                                    "push_result",
                                    "离线消息注册失败:\n\n" + e.toString(), true, false);
                        }
                        e.printStackTrace();
                    }
                }
                @Override
                public void error(JSONObject message) {
                    // Token failure arrives here from startPushWork's listener with error 1021.
                    LogUtils.e("注册离线消息失败！！" + ((message != null ) ? message.toString() : ""));
                    if (!rongSuccess) {
                        LocalDataUtile.saveDataForKey(
                                "push_result",
                                "离线消息注册失败:\n获取token失败\n" + message.toString(), true, false);
                    }
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while startPushWork registers the listener or initialises
            // the vendor SDKs.
            LogUtils.e("注册离线消息失败！！");
            if (!rongSuccess) {
                LocalDataUtile.saveDataForKey(
                        "push_result",
                        "离线消息注册失败:\n获取token失败\n" + e.toString(), true, false);
            }
            e.printStackTrace();
        }
    }

    public static void stopPushWork(Context context){
        // Delegates entirely to CmpPushConnectivityManager.
        CmpPushConnectivityManager.stopPushWork(context);
    }

    /**
     * Implemented by the caller to apply settings; setPushConfig passes the receive window's end
     * as startTime and its start as endTime.
     */
    public interface RongCallback {
        void setNotiQuietHours(String startTime, String endTime);

        void setDoNotDisturb();
    }
}
