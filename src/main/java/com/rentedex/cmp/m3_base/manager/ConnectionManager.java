package com.rentedex.cmp.m3_base.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.m3_base.receiver.M3AppOnlineStatusObserver;

/** The network and the app server's reachability, as the login and offline decisions read them. */
public class ConnectionManager {
    public static class CmpNetinfo {
        private final String networkType;
        private final String serverStatus;

        CmpNetinfo(String networkType, String serverStatus) {
            this.networkType = networkType;
            this.serverStatus = serverStatus;
        }

        /** "wifi", "mobile", ... or "none". */
        public String getNetworkType() { return networkType; }

        /** "connect", or "disconnect" when the server did not answer the last request. */
        public String getServerStatus() { return serverStatus; }
    }

    public static CmpNetinfo getCmpNetinfo() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        String type = info == null || !info.isConnected() ? "none" : String.valueOf(info.getTypeName()).toLowerCase();
        return new CmpNetinfo(type, M3AppOnlineStatusObserver.isOnline() ? "connect" : "disconnect");
    }
}
