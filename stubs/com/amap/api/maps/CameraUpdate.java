// Part of the stand-in for the AMap 3D map SDK (stubs/com/amap/api/maps): where the camera goes.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
