/*
 * Turns incoming push messages into system notifications. disintegrateMessage is the entry point:
 * it drops messages without options or a messageId, skips ids already seen among the most recent
 * fifty, asks PushUtile whether notifying is allowed, and only then calls notify. notify builds
 * the notification from the message title, description and options, applies PushUtile's vibration
 * and sound settings, bumps the launcher badge through ShortcutBadgerUtils and posts it under a
 * random id. The recent-id queue is static and shared by every call.
 */
package com.rentedex.push.utiles;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.rentedex.push.R;
import com.rentedex.push.entity.PushMessageEntity;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;

public class NotifierUtils {

    private static final int C_iNotification_ID = 11128;

    private static final Random random = new Random(System.currentTimeMillis());
    private static ArrayBlockingQueue<String> messageList;

    private static SharedPreferences sharedPrefs;

    private synchronized static void notify(final Context context, PushMessageEntity messageEntity) {
        Map<String, Object> options = messageEntity.getOptions();
        if (options == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = NotifierIntentUtils.createNotifierIntent(options, context);

        // Drawing the request code at random from 0 to 9999 lets separate messages hold separate
        // one-shot PendingIntents instead of sharing one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, random.nextInt(10000), intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentIntent(contentIntent);
        builder.setWhen(System.currentTimeMillis());
        builder.setOnlyAlertOnce(true);
        builder.setContentTitle(messageEntity.getTitle());
        builder.setContentText(messageEntity.getDescription());
        int icon = getNotificationIcon();
        builder.setSmallIcon(icon);
        // 震动和声音的默认设置需要合并，setDefaults 会覆盖之前的值
        int defaults = 0;
        if (PushUtile.needVibrateNotifacaton(context)) {
            defaults |= Notification.DEFAULT_VIBRATE;
        } else {
            // With vibration off, clearing the pattern keeps the builder from vibrating; the sound
            // branch below does the same for sound.
            builder.setVibrate(null);
        }
        if (PushUtile.needSoundNotifacaton(context)) {
            defaults |= Notification.DEFAULT_SOUND;
        } else {
            builder.setSound(null);
        }
        if (defaults != 0) {
            builder.setDefaults(defaults);
        }
        builder.setLights(Notification.FLAG_SHOW_LIGHTS, 300, 300);
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        ShortcutBadgerUtils.onReceiveOfflineMessage(context);
        notificationManager.notify(random.nextInt(10000), notification);
    }

    private static int getNotificationIcon() {
        // Lollipop and later use the notification icon, except on devices whose manufacturer
        // string matches the one checked below, which keep the launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        if("vivo".equals(Build.MANUFACTURER)){
            useWhiteIcon = false;
        }
        return useWhiteIcon ? R.drawable.icon_notifacation : R.drawable.icon_launcher;
    }

    public static void cancelNotifier(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Messages are notified under random ids, so all of the app's notifications go.
        notificationManager.cancelAll();
    }

    public static void disintegrateMessage(final PushMessageEntity messageEntity, final Context context) {
        Map<String, Object> options = messageEntity.getOptions();
        if (options == null) {
            return;
        }

        // The queue is created on first use; capacity 51 leaves room above the 50 ids that are
        // kept.
        if (messageList == null) {
            messageList = new ArrayBlockingQueue<>(51);
        }
        if (!options.containsKey("messageId") || options.get("messageId") == null) {
            return;
        }
        String messageId = options.get("messageId").toString();
        if (messageList.contains(messageId)) {
            return;
        }
        // Trims the history to 49 ids before adding one, so at most 50 are kept: with 50 stored,
        // one poll brings it to 49, the loop stops and the offer makes 50 again.
        if (messageList.size() > 49) {
            boolean flag = true;
            do {
                if (flag) {
                    messageList.poll();
                } else {
                    break;
                }
                flag = messageList.size() > 49;
            } while (flag);
        }
        // The id is recorded before the send check, so a message suppressed now is still treated
        // as seen if it arrives again.
        messageList.offer(messageId);

        boolean isSend = PushUtile.needSendNotifacaton(context, "aa", options);
        if (!isSend) {
            return;
        }
        notify(context, messageEntity);
    }

}
