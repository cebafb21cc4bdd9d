/*
 * Shows one location on an AMap map. The coordinates come from the intent extras lbsLongitude and
 * lbsLatitude. Fine location permission is requested with code 108, and once it is granted the
 * camera goes to the point at zoom 18 and an azure draggable marker is placed there. A refusal
 * marked never-ask-again opens the library's settings dialog.
 */
package com.rentedex.cmp.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;

import java.util.List;

public class ShowLocationActivity extends CMPBaseActivity implements AMap.CancelableCallback {
    private MapView mMapView = null;
    //高德提供的UI类, 可以通过实例化这个类去简便的进行地图显示
    private AMap aMap;
    /**
     * Holds the marker placed by addMarker.
     */
    private Marker marker;
    //动画
    private boolean animated = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showlocation);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mMapView = findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);// 此方法必须重写
        // 这些可以调整amap的ui
        aMap = mMapView.getMap();
        Intent intent = getIntent();
        // A missing extra becomes 0, which centres the map at latitude or longitude 0.
        final double lbsLongitude = intent.getDoubleExtra("lbsLongitude", 0f);
        final double lbsLatitude = intent.getDoubleExtra("lbsLatitude", 0f);
        // The map is centred only after permission is granted; if it is refused, no marker is
        // placed and the map keeps its default view.
        AndPermission
                .with(this)
                .requestCode(108)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                // rationale作用是：用户拒绝一次权限，再次申请时先征求用户同意，再打开授权对话框；
                // 这样避免用户勾选不再提示，导致以后无法申请权限。
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        AndPermission
                                .rationaleDialog(ShowLocationActivity.this, rationale)
                                .show();
                    }
                })
                .callback(new PermissionListener() {
                              @Override
                              public void onSucceed(int requestCode, List<String> grantPermissions) {
                                  // 权限申请成功回调。
                                  switch (requestCode) {
                                      // Only request code 108, the one used above, leads to
                                      // centring.
                                      case 108: {
                                          initLocation(lbsLatitude, lbsLongitude);
                                          break;
                                      }
                                  }
                              }

                              @Override
                              public void onFailed(int requestCode, List<String> deniedPermissions) {
                                  // 权限申请失败回调。
                                  // 是否有不再提示并拒绝的权限。
                                  if (AndPermission.hasAlwaysDeniedPermission(ShowLocationActivity.this, deniedPermissions)) {
                                      // 用AndPermission默认的提示语。
                                      AndPermission.defaultSettingDialog(ShowLocationActivity.this, 400)
                                              .show();
                                  }
                              }
                          }
                )
                .start();

    }


    // The map view follows the screen: it draws while the screen is in front and is freed with it.
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }


    @Override
    protected String getScreenShotPageTitle() {
        return getString(R.string.show_location_title);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initLocation(final double lbsLatitude, final double lbsLongitude) {
        LatLng position = new LatLng(lbsLatitude, lbsLongitude);
        // A CameraPosition with zoom 18, tilt 0 and bearing 0 looks straight down with north up;
        // this activity is the animation callback.
        changeCamera(
                CameraUpdateFactory.newCameraPosition(new CameraPosition(
                        position, 18, 0, 0)), ShowLocationActivity.this);
        addMarker(position);
    }
    /**
     * 根据动画按钮状态，调用函数animateCamera或moveCamera来改变可视区域
     */
    private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
        if (animated) {
            // The callback's onFinish and onCancel in this class do nothing, so nothing follows
            // the animation.
            aMap.animateCamera(update, 500, callback);
        } else {
            aMap.moveCamera(update);
        }
    }

    private void addMarker(LatLng latLng) {
        MarkerOptions markerOptions = new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory
                        .defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                .draggable(true);
        // The marker is draggable, but no drag listener is set, so its new position is not read.
        marker = aMap.addMarker(markerOptions);
    }

    /**
     * A cancelled camera animation needs no follow-up here.
     */
    @Override
    public void onCancel() {
    }

    /**
     * 视角变化完成
     */
    @Override
    public void onFinish() {
    }
}
