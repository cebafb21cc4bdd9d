/*
 * Sets up the app when its process starts: the local Realm database, activity tracking, screenshot
 * reporting, push, statistics, crash reporting and the sharing SDK. onCreate does the setup that
 * later code needs at once on the main thread. It then hands logging, notification style and crash
 * collection to a background thread, and initialises skins only in the main process. Both onCreate
 * and the background work tell the main process apart by comparing getCurProcessName with the
 * package name. attachBaseContext installs MultiDex before any of this runs.
 */
package com.rentedex.cmp;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.baidu.android.pushservice.BasicPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.mob.MobSDK;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.base.CrashHandler;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_http.utile.HandlerCommonErrorUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.module.CMPDefaultRealmModule;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.receiver.ShowDialogBroadReciver;
import com.rentedex.cmp.m3_base.skinlibrary.SkinManager;
import com.rentedex.cmp.m3_base.utils.CMPScreenShotListenManager;
import com.rentedex.cmp.m3_base.utils.DBUtils;
import com.rentedex.cmp.m3_base.utils.M3StaticValue;
import com.rentedex.cmp.m3_base.utils.VersionStateHelper;
import com.rentedex.cmp.manager.activity.CMPActivityManager;
import com.rentedex.cmp.lib_screendisplay.ScreenDisplayUtil;
import com.rentedex.cmp.plugins.push.CmpPushContextImpl;
import com.rentedex.push.CmpPushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatService;
import com.tencent.stat.hybrid.StatHybridHandler;

import io.realm.Realm;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechApp extends BaseApplication {

    private String mobAppKey = "YOUR_MOB_APP_KEY";

    private String mobAppSecret = "YOUR_MOB_APP_SECRET";
    /**
     * Runs in every process of the app, so the package-name checks below keep main-process-only
     * work out of the others.
     */
    public void onCreate() {
        super.onCreate();
        // Realm must be initialised before a default configuration can be set or any Realm
        // instance opened.
        Realm.init(this);
        Realm.setDefaultConfiguration(DBUtils.getRealmConfiguration("myrealm.realm", new CMPDefaultRealmModule()));

        CMPActivityManager.registerActivityLifecycleCallbacks(this);
        // Each screenshot the manager reports is sent to the server as a log entry; the error
        // callback does nothing.
        CMPScreenShotListenManager.init(this, new CMPResultCallback() {
            @Override
            public void onSuccess(Object msg) {
                //截屏上传到服务器
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("actionId", 5501);
                    jsonObject.put("message", msg.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //上传日志到服务器
                OkHttpRequestUtil.postAsync(ServerInfoManager.getServerInfo().getServerurlForRentedex() + "/rest/m3/common/applog", jsonObject.toString(), null);
            }

            @Override
            public void onError(CMPErrorCode errorMsg) {

            }
        });

        CmpPushManager.registerPushContext(CmpPushContextImpl.getInstance());
        ScreenDisplayUtil.init(this);

        startMat();
        // The version helper and the update check both take the versionName string, not the
        // numeric version code.
        VersionStateHelper.init(BuildConfig.VERSION_NAME);
        LogUtils.APPLICATION_ID = BuildConfig.APPLICATION_ID;
        ShowDialogBroadReciver.init();
        M3StaticValue.CHECK_UPDATE_VERSION = BuildConfig.VERSION_NAME;
        // 在子线程中完成其余的初始化
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs alongside the rest of onCreate, so nothing started here is certain to be
                // ready when onCreate returns.
                doBackgroundInitThings();
            }
        }).start();

        // 判断是否在主进程中
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))) {
            // getCurProcessName returns null when it finds no match, equals then gives false, and
            // skins are not initialised.
            SkinManager.init(this);
        }

        MobSDK.init(this, getAppkey(), getAppSecret());
    }

    /**
     * False when the process name cannot be found, since equals(null) returns false.
     */
    public boolean isMainProcess() {
        String curPackageName = getApplicationContext().getPackageName();
        String curProcessName = getCurProcessName(this);
        return curPackageName.equals(curProcessName);
    }


    /**
     * Only the main process routes common HTTP errors to the dialog broadcast and turns off the
     * hidden-API warning; every process sets up logging, notification style and crash collection.
     */
    private void doBackgroundInitThings() {
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))) {
            HandlerCommonErrorUtile.setBroadcastName(ShowDialogBroadReciver.C_sShowDialogBroadReciver_Action);
            closeAndroidPDialog();
        }
        // The Cordova log level follows the same threshold that LogUtils uses for writing to file.
        LOG.setLogLevel(LogUtils.writeToFileLevel);
        LogUtils.initEnv(getCurProcessName(getApplicationContext()), false);
        // baidu.push
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder();
        // Notifications show the app icon in the status bar.
        builder.setStatusbarIcon(getApplicationInfo().icon);
        PushManager.setDefaultNotificationBuilder(this, builder);
        // 崩溃收集
        if (LogUtils.writeToFileLevel <= Log.DEBUG) {
            (new CrashHandler()).init();
        } else {
            // With writeToFileLevel at Log.VERBOSE (2) or Log.DEBUG (3), the local CrashHandler is
            // used; at Log.INFO (4) or higher, crashes go to the remote crash report service
            // instead.
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        }
        StatHybridHandler.init(this);
    }

    /**
     * Runs before onCreate, so MultiDex is installed before the secondary-dex classes that
     * onCreate uses are loaded.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * 关闭Android 9.0弹出的警告
     */
    private void closeAndroidPDialog() {
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Sets mHiddenApiWarningShown on the current ActivityThread to true, so the system
            // treats the warning as already shown; any reflection failure is only printed.
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds this process by matching its pid among the running app processes and returns that
     * process's name.
     */
    public static String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {

                return appProcess.processName;
            }
        }
        // Null when no running process has this pid; callers compare against it with equals, which
        // then gives false.
        return null;
    }
    /**
     * Starts the statistics service; if it fails, the failure is logged at debug level and startup
     * continues.
     */
    private void startMat() {
        try {
            StatService.startStatService(this, "YOUR_MTA_APP_KEY", "3.4.7");
            Log.d("MTA","MTA初始化成功");
        } catch (MtaSDkException e) {
            // MTA初始化失败
            Log.d("MTA","MTA初始化失败"+e);
        }
    }
    public String getAppkey() {
        return mobAppKey;
    }

    public String getAppSecret() {
        return mobAppSecret;
    }
    /**
     * Casts whatever the base class returns, so a ClassCastException follows if it holds another
     * Application type.
     */
    public static SpeechApp getInstance() {
        return (SpeechApp) BaseApplication.getInstance();
    }
}
