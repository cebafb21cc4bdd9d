/*
 * Static helpers for the speech assistant. They show or hide the floating robot and start or stop
 * wake-up through broadcasts, and check the microphone permission before wake-up. They also pick
 * which speech screen to open from the server-supplied assistant version, read scene slot values
 * out of maps, and keep a static Cordova callback together with its origin. Several helpers read
 * SpeechAuthManager.xzServiceDada directly, so that data must be loaded before they run.
 * logOutClear resets the per-login static state held here and in the related managers.
 */
package com.rentedex.cmp.speech.domain.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_offlinecontact.entity.CMPOfflineContactMember;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.entity.SpeechRobotSettingEntity;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.m3_base.utils.SpeechRobotSettingUtile;
import com.rentedex.cmp.m3_base.xiaozi.receiver.SpeechOffTimeBrodcast;
import com.rentedex.cmp.speech.data.manager.SmartMessageManager;
import com.rentedex.cmp.speech.data.manager.SpeechAuthManager;
import com.rentedex.cmp.speech.data.manager.SpeechFindUserManager;
import com.rentedex.cmp.speech.data.model.XZconfig;
import com.rentedex.cmp.speech.data.model.XzInfoManager;
import com.rentedex.cmp.speech.domain.cmd.stepcmd.MultiMemberIdStepCmd;
import com.rentedex.cmp.speech.domain.cmd.stepcmd.MultiMemberStepCmd;
import com.rentedex.cmp.speech.domain.engine.ScriptStepEngine;
import com.rentedex.cmp.speech.domain.engine.SmartEngine;
import com.rentedex.cmp.speech.ui.activity.speech.SpeechActivity;
import com.rentedex.cmp.speech.ui.activity.speechnew.SpeechNewActivity;
import com.rentedex.cmp.speech.ui.service.SpeechMyServerOpen;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;

/**
 * 所有和小致有关系的做一个总结.在里面
 */
public class XiaoZhiUtil {

    /**
     * The robot is shown only when a saved setting exists and its on-show flag is set; with no
     * saved setting the broadcast carries isshow=false, the same as hideRobot.
     */
    public static void showRobot(Context context) {
        Intent intent = new Intent(SpeechOffTimeBrodcast.SPEECH_OFF);
        SpeechRobotSettingEntity settingEntity = SpeechRobotSettingUtile.getSpeechRobotSetting();
        intent.putExtra("isshow", settingEntity != null ? settingEntity.isOnShow() : false);
        context.sendBroadcast(intent);
    }

    public static void hideRobot(Context context) {
        Intent intent = new Intent(SpeechOffTimeBrodcast.SPEECH_OFF);
        intent.putExtra("isshow", false);
        context.sendBroadcast(intent);
    }

    /**
     * The context argument is unused; the wake-up service is stopped through a static call.
     */
    public static void stopWeakUp(Context context) {
        SpeechMyServerOpen.stopWeakUpServer();
    }

    /**
     * Wake-up is started indirectly: a "WEAKUP" broadcast with weakup=true goes to whichever
     * receiver listens for that action.
     */
    public static void startWeakUp(Context context) {
        Intent intentStart = new Intent();
        intentStart.setAction("WEAKUP");
        intentStart.putExtra("weakup", true);
        context.sendBroadcast(intentStart);
    }

    /**
     * The permission is requested only when the saved setting enables auto-awake; otherwise,
     * unless a download is running, a message ticket is fetched instead.
     */
    public static void CheckPerAndWeakUp(Activity activity) {
        SpeechRobotSettingEntity settingEntity = SpeechRobotSettingUtile.getSpeechRobotSetting();
        if (settingEntity != null && settingEntity.isAutoAwake()) {
            // The request is built on the application context, while the failure dialog uses the
            // activity.
            AndPermission.with(BaseApplication.getInstance()).requestCode(120)
                    .permission(Manifest.permission.RECORD_AUDIO)
                    .rationale((requestCode, rationale) -> rationale.resume()).callback(new PermissionListener() {
                @Override
                public void onSucceed(int requestCode, List<String> grantedPermissions) {
                    // Both the success and failure callbacks set the smart pop-up flag to true
                    // first, so it ends up true whether or not the permission is granted.
                    InvokeUtil.setShowSmartPOP(true);
                    //可开启唤醒(注意:不是语音)
                    XiaoZhiUtil.startWeakUp(activity);
                }

                @Override
                public void onFailed(int requestCode, List<String> deniedPermissions) {
                    InvokeUtil.setShowSmartPOP(true);
                    AndPermission.defaultSettingDialog(activity).setMessage("麦克风没有声音，可能是录音权限被禁，请尝试去设置").show();

                }
            }).start();
        } else {
            if (!InvokeUtil.isDownloading()) {
                SpeechAuthManager.getMessageTicket();
            }

        }
    }

    /**
     * Returns true only on API 22 or later, with READ_PHONE_STATE granted and more than one active
     * subscription. Every other case returns false, including an exception thrown while querying.
     */
    public static boolean is2Sim(Context context) {
        boolean flag = false;
        int androidVersion = Build.VERSION.SDK_INT;
        if (androidVersion >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SubscriptionManager localSubscriptionManager = SubscriptionManager.from(context);
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return flag;
                }
                List<SubscriptionInfo> localList = localSubscriptionManager.getActiveSubscriptionInfoList();
                if (localList != null) {
                    if (localList.size() > 1) {
                        flag = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Counts the calls to autoRefreshSmartMsg that pass every check; it is not reset in
     * logOutClear.
     */
    private static int count = 0;

    /**
     * 去初始化刷新数据
     */
    public static void autoRefreshSmartMsg() {
        if (!InvokeUtil.isDownloading()) {
            if (InvokeUtil.showSmartPop() && SpeechAuthManager.xzServiceDada.getCode() == 1000) {
                // The post-increment lets the first qualifying call through without refreshing. On
                // that call 0 > 0 is false and count becomes 1; on the second call 1 > 0 is true,
                // so initAutoRefresh runs on that call and every later one.
                if (count++ > 0) {
                    SmartMessageManager.getInstance().initAutoRefresh();
                }
            }
        }
    }

    /**
     * 每天规定时间
     *
     * @param timeStart
     * @param timeEnd
     * @return
     */
    public static boolean isBetweenTime(String timeStart, String timeEnd) {
        // Only hours and minutes are parsed, so all three dates fall on the same base day and are
        // compared by time of day alone.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        boolean effectiveDate = false;
        try {
            Date beginTime = df.parse(timeStart);
            Date endTime = df.parse(timeEnd);
            Date nowTime = df.parse(df.format(new Date()));
            // Both ends are inclusive: with "09:00" and "18:00", the times 09:00 and 18:00 both
            // give true. A window that crosses midnight, such as "22:00" to "06:00", never matches
            // because its start is after its end. A parse failure returns false.
            if ((nowTime.after(beginTime) || nowTime.equals(beginTime)) && (nowTime.before(endTime) || nowTime.equals(endTime))) {
                effectiveDate = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return effectiveDate;
    }

    public static String setScreenAuto(String url) {
        return M3UrlUtile.getM3LocalUrl(url, 4);
    }

    /**
     * Resets the message config, the assistant info, the downloaded flag, the smart message
     * manager, the values set by setHasCheckPwdAndCount, and the open callback with its origin.
     */
    public static void logOutClear() {
        SpeechAuthManager.messageConfig = null;
        XzInfoManager.clearXzInfo();
        SmartMessageManager.setAppDownLoaded(false);
        SmartMessageManager.getInstance().onDestory();
        InvokeUtil.setHasCheckPwdAndCount(0, false);
        // This does the same as resetOpenXiaozCallbackContext.
        openXiaozCallbackContext = null;
        openFrom = "";
    }

    public static Intent getIntentToSpeech(Context context) {
        // The choice depends on isNewXiaozi, so the assistant config must already be loaded.
        if (isNewXiaozi()) {
            return new Intent(context, SpeechNewActivity.class);
        } else {
            return new Intent(context, SpeechActivity.class);
        }
    }

    /**
     * @return true 新智能语音 false 旧智能语音
     */
    public static boolean isNewXiaozi() {
        // Versions are compared number by number against "2.2", so "2.2", "2.3" and "2.10"
        // count as new and "2.1" as old.
        return StringUtils.compareVersion(SpeechAuthManager.xzServiceDada.getXzData().getxZconfig().getXiaozVersion(), "2.2") >= 0;
    }

    //检测小致是否有权限使用
    public static boolean checkXiaozhiPermission() {
        LogUtils.i("wujieQa", () -> LocalDataUtile.getDataForKey("speesh_n", true));
        // Permission requires the stored "speesh_n" value to equal the string "1000" and the
        // config to carry both the Android app ID and the unit app ID; if either ID is empty the
        // result is false.
        if(String.valueOf(1000).equals(LocalDataUtile.getDataForKey("speesh_n", true))){
            XZconfig config = SpeechAuthManager.xzServiceDada.getXzData().getxZconfig();
            LogUtils.json("wujieQa", () -> GsonUtil.toJson(config));
            if(TextUtils.isEmpty(config.getAndroidAppID()) || TextUtils.isEmpty(config.getUnitAppID())){
                return false;
            }else{
                return true;
            }
        }else {
            return false;
        }
    }

    //判断当前场景是否单选
    public static boolean isSingleChooseScence(){
        // The last scene from SmartEngine decides the result: the four listed names count as
        // single-choice, and any other value, including null, does not.
        String nowScene = SmartEngine.getInstance(BaseApplication.getInstance()).getLastScene();
        if("callPhone".equals(nowScene) || "sendTo".equals(nowScene)
                || "findUser".equals(nowScene) || "im".equals(nowScene)){
            return true;
        }else{
            return false;
        }
    }

    //判断当前场景是否支持多选
    public static boolean isSupportMultChoose(){
        // All three conditions must hold: the multi-slot server check, a find-user state of COll,
        // and a current script step that is one of the two multi-member step commands.
        return isMulitSlotValue() && SpeechFindUserManager.stateCache == SpeechFindUserManager.State.COll && (ScriptStepEngine.getInstance().getCurrentStepCmd() instanceof MultiMemberIdStepCmd
                || ScriptStepEngine.getInstance().getCurrentStepCmd() instanceof MultiMemberStepCmd);
    }


    public static boolean isMulitSlotValue() {
        // The result of versionCompare against V_8_0 switches isSameNameChoose and
        // isSupportMultChoose between the multi-slot and the older prompt formats.
        return  ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0);
    }


    public static boolean isSameNameChoose(String noticeTxt){
       // With multi-slot values the whole text must equal one of the two exact prompts; otherwise
       // only the prefix is checked. A null noticeTxt throws.
       if( isMulitSlotValue()){
           return noticeTxt.equals("请确认是哪位?") || noticeTxt.equals("请确认是哪几位?");
       }else{
           return noticeTxt.startsWith("第几位");
       }
    }


    /**
     * Returns "" when the key is absent or holds another type. For a list, needArray joins every
     * item with commas, so ["A","B"] gives "A,B"; otherwise only the first item is returned, and
     * an empty list throws IndexOutOfBoundsException.
     */
    public static String getNameContent(Map<String, Object> map, String key, boolean needArray){
        String result = "";
        Object object= map.get(key);
        if(object instanceof  String){
            result = (String) object;
        }else if(object instanceof  List){
            List<String> list = (List<String>) object;
            if(needArray){
                StringBuilder replaceName = new StringBuilder();
                for (String name : list) {
                    replaceName.append(name).append(",");
                }
                result = replaceName.toString();
                // Strips the single trailing comma left by the loop; an empty list yields "".
                if(result.endsWith(",")){
                    result = result.substring(0, result.length() - 1);
                }
            }else{
                result = list.get(0);
            }
        }
        return result;
    }

    //给场景数据map赋值 自动兼容list情况
    public static String getContent(Map<String, Object> map, String key){
        String result = "";
        Object object= map.get(key);
        if(object instanceof  String){
            result = (String) object;
        }else if(object instanceof  List){
            List<String> item = (List<String>) object;
            StringBuilder replaceName = new StringBuilder();
            for (String name : item) {
                replaceName.append(name).append(",");
            }
            result = replaceName.toString();
            if (result.endsWith(",")) {
                result = result.substring(0, result.length() - 1);
            }
        }
        return result;
    }


    public static String getMobilePhone(CMPOfflineContactMember member){
        // Returns the member's number unchanged; a null member throws.
        String mobilePhone = member.getMobilePhone();
        return mobilePhone;
    }



    /**
     * Holds the Cordova callback of the caller that opened the assistant. Because it is static,
     * each set replaces the previous value, which stays until reset or logout.
     */
    private static CallbackContext openXiaozCallbackContext;
    /**
     * The origin starts as null, while reset and logOutClear set it to "".
     */
    private static String openFrom;

    public static CallbackContext getOpenXiaozCallbackContext() {
        return openXiaozCallbackContext;
    }

    public static void setOpenXiaozCallbackContext(CallbackContext openXiaozCallbackContext, String from) {
        XiaoZhiUtil.openXiaozCallbackContext = openXiaozCallbackContext;
        XiaoZhiUtil.openFrom = from;
    }

    public static String getOpenFrom() {
        return openFrom;
    }

    public static void resetOpenXiaozCallbackContext() {
        XiaoZhiUtil.openXiaozCallbackContext = null;
        XiaoZhiUtil.openFrom = "";
    }
}
