// Part of the stand-in for the AMap 3D map SDK (stubs/com/amap/api/maps): a marker's icon, by hue.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
