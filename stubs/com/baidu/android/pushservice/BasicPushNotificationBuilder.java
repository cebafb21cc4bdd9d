// Part of the Baidu push stand-in (stubs/com/baidu): how its notifications look.
package com.baidu.android.pushservice;

public class BasicPushNotificationBuilder {
    private int statusbarIcon;

    public void setStatusbarIcon(int icon) {
        statusbarIcon = icon;
    }
}
