/*
 * Holds push state shared across the module: vendor tokens kept in a single Realm PushToken
 * record, a lazily loaded PushConfigParm with the user's notification settings, a mute flag and
 * one token listener. setPushToken writes one vendor's token and then notifies the listener; clean
 * drops the stored tokens and the cached settings, so the next read reloads them. The
 * needSendNotifacaton, needVibrateNotifacaton and needSoundNotifacaton checks combine login state,
 * the host context's verdict, those settings and the mute flag, and conditionCurrTime tests the
 * current time against a daily HH:mm window.
 */
package com.rentedex.push.utiles;

import android.content.Context;

import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.object.PushToken;
import com.rentedex.push.CmpPushManager;
import com.rentedex.push.entity.PushConfigParm;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

@SuppressWarnings("ALL")
public class PushUtile {

    /**
     * Set through setMute; while true, needVibrateNotifacaton and needSoundNotifacaton return
     * false whatever the settings say.
     */
    private static boolean isMute;

    private static OnTokenListener onTokenListener;

    /**
     * Cached settings, filled on first access by checkAndSettingPushSettingParm and reset to null
     * by clean.
     */
    private static PushConfigParm pushTipParm;

    public static PushConfigParm getPushTipParm(Context context) {
        checkAndSettingPushSettingParm(context);
        return pushTipParm;
    }

    public static void clean() {
        pushTipParm = null;
        cleanPushToken();
    }

    /**
     * 设置Token
     */
    public static synchronized void setPushToken(String key, String token) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            PushToken pushToken = null;
            // Keeps at most one PushToken row: none found creates a new object, several are
            // deleted and replaced by a fresh one, exactly one is updated in place.
            RealmResults<PushToken> tokenRealmResults = realm.where(PushToken.class).findAll();
            if (tokenRealmResults == null || tokenRealmResults.size() == 0) {
                pushToken = new PushToken();
            } else if (tokenRealmResults.size() > 1) {
                tokenRealmResults.deleteAllFromRealm();
                pushToken = new PushToken();
            } else {
                pushToken = tokenRealmResults.get(0);
            }
            // An unrecognised key changes no field, but the record is still written back.
            if ("baidu".equals(key)) {
                pushToken.setBaidu(token);
            } else if ("huawei".equals(key)) {
                pushToken.setHuawei(token);
            } else if ("xiaomi".equals(key)) {
                pushToken.setXiaomi(token);
            } else if ("vivo".equals(key)) {
                pushToken.setVivo(token);
            } else if ("oppo".equals(key)) {
                pushToken.setOppo(token);
            }
            realm.copyToRealmOrUpdate(pushToken);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (!realm.isClosed()) {
                realm.close();
            }
        }


        // The listener is called after the finally block, so it fires even when the write failed
        // and was rolled back.
        if (onTokenListener != null) {
            onTokenListener.onTokenArrival();
        }
    }

    public static void setOnTokenListener(OnTokenListener listener) {
        onTokenListener = listener;
    }

    public interface OnTokenListener {
        void onTokenArrival();
    }

    /**
     * Returns the first stored PushToken record, or null when there is none.
     */
    public static PushToken getPushToken() {
        Realm realm = Realm.getDefaultInstance();
        return realm.where(PushToken.class).findFirst();
    }

    /**
     * 清除Token
     */
    public static void cleanPushToken() {
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<PushToken> tokens = realm.where(PushToken.class).findAll();
            // Any exception is swallowed; the finally block rolls back a transaction still open
            // before closing the Realm.
            realm.beginTransaction();
            tokens.deleteAllFromRealm();
            realm.commitTransaction();
        } catch (Exception e) {
        } finally {
            if (realm != null) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                realm.close();
            }
        }
    }

    public static void setMute(boolean _isMute) {
        isMute = _isMute;
    }


    private static void checkAndSettingPushSettingParm(Context context) {
        // Loads the settings once; later calls reuse the cached object until clean resets it.
        if (pushTipParm == null) {
            pushTipParm = new PushConfigParm();
            pushTipParm.loadConfigToSharee(context);
        }
    }

    /**
     * 离线消息需不需要震动提示，如果是免打扰状态不震动
     */
    public static boolean needVibrateNotifacaton(Context context) {
        if (getPushTipParm(context).isVibrationRemind() && !isMute) {
            return true;
        } else {
            LogUtils.i("消息设置不震动");

            return false;
        }
    }

    /**
     * 离线消息需不需要声音提示，如果是免打扰状态不提示
     */
    public static boolean needSoundNotifacaton(Context context) {
        if (getPushTipParm(context).isSoundRemind() && !isMute) {
            return true;
        } else {
            LogUtils.i("消息设置不提示声音");
            return false;
        }
    }


    /**
     * 是否需要发送通知（没有登录，接收消息开关关闭，判断接收消息时间区间，判断接收的消息类型）
     */
    public static boolean needSendNotifacaton(Context context, String type, Map<String, Object> options) {
        // 判断是否登录服务器
        if (ServerInfoManager.getServerInfo() == null) {
            return false;
        }
        // 判断是否登录状态，
        if (CookieManager.getSession() == null) {
            return false;
        }
        // When the host context's needSendNotifacation returns true for these options, no
        // notification is posted.
        if (null != CmpPushManager.cmpPushContext && CmpPushManager.cmpPushContext.needSendNotifacation(context, options)) {
            return false;
        }

        PushConfigParm msgStatus = PushUtile.getPushTipParm(context);
        // 判断接收消息开关是否关闭
        if (!msgStatus.isUseReceive()) {
            LogUtils.i("消息设置不接收，不提示消息");
            return false;
        }

        // 判断接收消息时间
        String _startReceiveTime = msgStatus.getStartReceiveTime();
        String _endReceiveTime = msgStatus.getEndReceiveTime();
        // The time window and the type filter apply only when both times are non-blank; otherwise
        // a logged-in message that passes the receive switch is allowed.
        if ((!(_startReceiveTime == null || "".equals(_startReceiveTime.trim()))) && (!(_endReceiveTime == null || "".equals(_endReceiveTime.trim())))) {
            boolean conditionIsOk = conditionCurrTime(_startReceiveTime, _endReceiveTime);
            if (!conditionIsOk) {
                LogUtils.i("不在接收时间范围内，不提示消息");
                return false;
            }

            // 判断接收消息类型
            String[] typeValues = msgStatus.getNotAllowReceiveType();
            if (typeValues != null && typeValues.length >= 1) {
                for (String value : typeValues) {
                    if (value.equals(type)) {
                        LogUtils.i("不允许接收的类型，不提示消息");
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 判断当前时间更具开始时间和结束时间来判读收否在时间区间
     */
    public static boolean conditionCurrTime(String startTimeS, String endTimeS) {
        // Both times are parsed as HH:mm, which puts them on the same base date; the current time
        // of day is moved onto that date before comparing.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // 开始时间
        Date startTime = sdf.parse(startTimeS, new ParsePosition(0));
        // 结束时间
        Date endTime = sdf.parse(endTimeS, new ParsePosition(0));
        // 开始时间
        Calendar c1 = Calendar.getInstance();
        c1.setTime(startTime);
        // 结束时间
        Calendar c2 = Calendar.getInstance();
        c2.setTime(endTime);
        // 对比时间是否在开始时间和结束时间之间
        boolean isMore = false;
        long time1 = c1.getTimeInMillis();
        long time2 = c2.getTimeInMillis();
        // A start later than the end means the window crosses midnight, so the end is pushed one
        // day ahead: 22:00 to 06:00 becomes 22:00 to 06:00 of the next day.
        if (time1 > time2) {
            time2 = time2 + (24 * 3600 * 1000);
            isMore = true;
        }
        Date currDate = new Date();
        Calendar currCal = Calendar.getInstance();
        currCal.setTime(currDate);
        currCal.set(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1.get(Calendar.DAY_OF_MONTH));
        long nowTime = currCal.getTimeInMillis();
        // In a midnight-crossing window a time before the start belongs to the next day: at 02:00
        // the current time is shifted by a day and lands inside the window.
        if (time1 > nowTime && isMore) {
            nowTime = nowTime + (24 * 3600 * 1000);
        }
        // Both bounds are exclusive, and equal start and end times leave an empty window, so the
        // result is then false.
        return nowTime > time1 && nowTime < time2;
    }
}
