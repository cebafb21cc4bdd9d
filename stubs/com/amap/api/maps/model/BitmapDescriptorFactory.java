// Part of the stand-in for the AMap 3D map SDK (stubs/com/amap/api/maps).
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
    public static final float HUE_AZURE = 210.0f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
