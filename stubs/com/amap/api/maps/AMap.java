// Part of the stand-in for the AMap 3D map SDK (stubs/com/amap/api/maps): the map's camera and markers.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AMap {
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView view;
    private CameraPosition camera = new CameraPosition(new LatLng(39.909187, 116.397451), 10, 0, 0);
    private final List<Marker> markers = new ArrayList<>();

    AMap(MapView view) {
        this.view = view;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        changed();
    }

    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        // The real SDK moves the camera smoothly over durationMs. This stub waits durationMs, then
        // jumps there all at once and never calls onCancel.
        view.postDelayed(() -> {
            moveCamera(update);
            if (callback != null) callback.onFinish();
        }, durationMs);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        changed();
        return marker;
    }

    void changed() {
        StringBuilder text = new StringBuilder(String.format(Locale.US, "%.6f, %.6f · %.0f", camera.target.latitude, camera.target.longitude, camera.zoom));
        for (Marker marker : markers) {
            text.append(String.format(Locale.US, "\n● %.6f, %.6f", marker.getPosition().latitude, marker.getPosition().longitude));
        }
        view.show(text.toString());
    }
}
