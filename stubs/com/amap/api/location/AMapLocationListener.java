// Part of the stand-in for the AMap location SDK (stubs/com/amap/api/location): a client's listener.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
