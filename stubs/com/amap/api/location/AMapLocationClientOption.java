// Part of the stand-in for the AMap location SDK (stubs/com/amap/api/location): how a client locates.
// The SignIn purpose locates once; the others repeat every interval.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationPurpose { SignIn, Transport, Sport }

    public enum GeoLanguage { DEFAULT, ZH, EN }

    private AMapLocationPurpose locationPurpose;
    private long interval = 2000;
    private GeoLanguage geoLanguage = GeoLanguage.DEFAULT;

    public AMapLocationPurpose getLocationPurpose() { return locationPurpose; }
    public void setLocationPurpose(AMapLocationPurpose purpose) { this.locationPurpose = purpose; }
    public long getInterval() { return interval; }
    public void setInterval(long interval) { this.interval = interval; }
    public GeoLanguage getGeoLanguage() { return geoLanguage; }
    public void setGeoLanguage(GeoLanguage language) { this.geoLanguage = language; }

    public boolean isOnceLocation() {
        return locationPurpose == AMapLocationPurpose.SignIn;
    }
}
