/*
 * Connects to Huawei Mobile Services for push and requests a push token once the connection is up.
 * One shared static client is built on the first connect and reused by every later instance.
 * Connect either starts the connection, which ends in onConnected or onConnectionFailed, or asks
 * for a token at once if the client is already connected. A static helper checks the device brand
 * and service availability and can start the service's own error resolution.
 */
package com.rentedex.push.manager;

import android.app.Activity;
import android.os.Handler;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.rentedex.cmp.common.utils.DeviceUtils;
import com.rentedex.cmp.common.utils.LogUtils;

public class CMPHuaweiConnectManager implements HuaweiApiClient.ConnectionCallbacks,
        HuaweiApiClient.OnConnectionFailedListener {
    /**
     * Request code given to resolveError, so the activity's onActivityResult can recognise the
     * result of the HMS resolution screen by the value 1000.
     */
    public static final int REQUEST_HMS_RESOLVE_ERROR = 1000;
    public static final String EXTRA_RESULT = "intent.extra.RESULT";
    /**
     * Static and public, so it is shared across all instances and read directly by the HMS
     * receiver; it keeps the context and callbacks of the instance that built it.
     */
    public static HuaweiApiClient huaweiApiClient;
    private static String appId;
    private static String TAG = CMPHuaweiConnectManager.class.getSimpleName();
    private Activity context;


    public CMPHuaweiConnectManager(Activity context) {
        this.context = context;
    }

    public void connect() {
        // The client is built only once, so later managers reuse it and its callbacks still point
        // to the first instance.
        if (huaweiApiClient == null) {
            huaweiApiClient = new HuaweiApiClient.Builder(context)
                    .addApi(HuaweiPush.PUSH_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
        }
        // When already connected, no connect call is made and the token is requested at once;
        // otherwise getToken runs from onConnected.
        if (!huaweiApiClient.isConnected()) {
            huaweiApiClient.connect(context);
        } else {
            getToken();
        }
    }

    public void disconnect() {
        if (huaweiApiClient != null) {
            huaweiApiClient.disconnect();
        }
    }

    @Override
    public void onConnected() {
        LogUtils.i(TAG, "onConnected");
        getToken();
    }

    private void getToken() {
        // The connection check guards the direct call from connect as well as the callback path.
        if (huaweiApiClient.isConnected()) {
            HuaweiPush.HuaweiPushApi.getToken(huaweiApiClient).setResultCallback(new ResultCallback<TokenResult>() {
                @Override
                public void onResult(TokenResult result) {
                    // Only the request status is logged here; the callback does not read a token
                    // value.
                    LogUtils.i(TAG, "huawei getToken" + result.getStatus().toString());
                }
            });
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        LogUtils.i(TAG, "onConnectionSuspended, cause: " + cause + ", IsConnected: " + huaweiApiClient.isConnected());
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        LogUtils.e(TAG, "华为建立连接错误：onConnectionFailed, ErrorCode: " + result.getErrorCode());
    }

    /**
     * Returns true only when the brand string equals exactly "huawei", HMS is not available and
     * the error can be resolved by the user. It returns false when HMS is available or the error
     * is unresolvable.
     */
    public static boolean checkHuaweiService(final Activity activity) {
        if (!"huawei".equals(DeviceUtils.getBrand())) {
            return false;
        }
        int result = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(activity, 1);
        if (result != ConnectionResult.SUCCESS && HuaweiApiAvailability.getInstance().isUserResolvableError(result)) {
            // The resolution UI is posted to the activity's main looper, so it runs on the UI
            // thread even if this method is called from another thread.
            Handler handler = new Handler(activity.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    HuaweiApiAvailability.getInstance().resolveError(activity, result, REQUEST_HMS_RESOLVE_ERROR);
                }
            });
            return true;
        }
        return false;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        CMPHuaweiConnectManager.appId = appId;
    }
}
