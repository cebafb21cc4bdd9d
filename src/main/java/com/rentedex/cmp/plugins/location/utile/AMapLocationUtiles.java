package com.rentedex.cmp.plugins.location.utile;

import android.content.Context;

/** The app's one location provider, shared by the screens that locate. */
public class AMapLocationUtiles {
    private static final LocationProvider provider = new LocationProvider(2000);

    public static void getLocation(Context context, LocationProvider.LocationListener listener) {
        provider.startLocation(context, listener);
    }
}
