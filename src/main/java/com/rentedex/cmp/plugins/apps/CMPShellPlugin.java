/*
 * Serves the app shell's own actions to the web page: reporting the client version and build time,
 * asking the update server about newer clients, opening a download link and opening the security
 * SDK's app safety screen. The update check reads the stored server info and builds a
 * validateversion query from it. It returns the server's JSON with its download URL decrypted. The
 * update check answers asynchronously, the version and safety actions answer at once, and the
 * download link is opened without a reply.
 */
package com.rentedex.cmp.plugins.apps;

import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import com.cydevio.security.sdk.CydevioSDK;
import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.utils.EncryptUtils;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.UpdateServer;
import com.rentedex.cmp.m3_base.utils.M3StaticValue;
import com.rentedex.cmp.utiles.MainifestUtile;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 壳相关
 */
public class CMPShellPlugin extends CordovaPlugin {

    /**
     * 客户端自身版本信息查看
     */
    private static final String ACTION_CMPVERSION = "version";


    /**
     * 检测版本更新
     */
    private static final String ACTION_CHECKVERSION = "checkVersion";

    /**
     * 打开下载地址链接
     */
    private static final String ACTION_OPENURL = "openDownloadUrl";


    /**
     * 比较版本，是否需要更新，或者版本更新提醒
     */
    //数据不完整，无数据，不作处理
    private static final int kDataIncomplete = 1;
    //服务器返回的版本信息不对应或格式不对，不作处理
    private static final int kNocorrespondingVersionInformation = 2;
    //最低版本要求大于版本，如升级，必须强制更新
    private static final int kMustUpdate = 3;
    //当前版本非最新版本并允许用户更新
    private static final int kAllowedUpdate = 4;
    //不需要更新
    private static final int kNoUpdate = 5;

    /**
     * 弹窗的tag
     */
    //强制更新
    private static final int kVerionAlertTag_MustUp = 23;
    //可选更新
    private static final int kVerionAlertTag_Optional = 24;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Returning false for an unknown action lets Cordova report it to the page as invalid.
        if (action.equals(ACTION_CHECKVERSION)) {
            checkVersion(callbackContext,args.optJSONObject(0));
            return true;
        }
        else if (action.equals(ACTION_CMPVERSION)) {
            version(callbackContext,args.optJSONObject(0));
            return true;
        }
        else if (action.equals(ACTION_OPENURL)) {
            openDownloadUrl(callbackContext,args.optJSONObject(0));
            return true;
        }
        else if (action.equals("openAppSafeSetting")) {
            CydevioSDK.getInstance().openAppSafeAct(cordova.getActivity());
            callbackContext.success();
            return true;
        }
        return false;
    }

    /**
     * 返回客户端版本号和构建时间
     */
    private void version(CallbackContext callbackContext,JSONObject args) {
        JSONObject res = new JSONObject();
        try {
            // The version string is fixed in code; the build time comes from the manifest
            // meta-data key build_time.
            res.put("value","4.1.4.1"+"");
            res.put("build",MainifestUtile.getMetaValue(cordova.getActivity(),"build_time"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callbackContext.success(res);
    }

    /**
     * Validates the stored update server address, queries it and passes its reply to the page. A
     * missing server info, update server or usable URL each end with error -1111 before any
     * request.
     */
    private void checkVersion(final CallbackContext callbackContext,JSONObject args) {
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if(null == serverInfo){
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(-1111, cordova.getActivity().getString(R.string.update_server_error),"更新地址错误"));
            return ;
        }
        UpdateServer updateServer = serverInfo.getUpdateServer();
        String serverversion = serverInfo.getServerVersion();
        String updateServerUrl = null;
        // Without an update server object, or with an invalid address, error -1111 is returned.
        if(null != updateServer){
            updateServerUrl = updateServer.getUrl();
        }
        // isValidUrl needs a known scheme such as http or https, so a bare host name with no
        // scheme is rejected here.
        if(null == updateServerUrl || updateServerUrl.equals("") || !URLUtil.isValidUrl(updateServerUrl)){
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(-1111, cordova.getActivity().getString(R.string.update_server_error),"更新地址错误"));
            return ;
        }
        // Sends the client type, the app's update version constant and the connected server's
        // version, so the update server can compare them.
        updateServerUrl = updateServerUrl + "/validateversion?clienttype=androidphone&clientversion=" + M3StaticValue.CHECK_UPDATE_VERSION + "&serverversion=" + serverversion;
        OkHttpRequestUtil.getAsync(updateServerUrl, 10000L, null, new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String serverInfo) {
                try {
                    JSONObject josmo = new JSONObject(serverInfo);
                    String downloadUrl = josmo.optString("downloadurl");
                    try {
                        // If decryption throws, the still-encrypted value is kept and the check
                        // still succeeds.
                        downloadUrl = EncryptUtils.decryptHexStr2Str(downloadUrl, EncryptUtils.getAeskey());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    josmo.remove("downloadurl");
                    josmo.put("downloadurl",downloadUrl);
                    String lastversion = josmo.optString("lastversion");
                    int msgcode = josmo.optInt("msgcode");
                    // The whole server object goes back to the page, including fields not read
                    // here.
                    callbackContext.success(josmo);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached when the reply is not valid JSON or the field cannot be replaced.
                    callbackContext.error(CMPToJsErrorEntityUtile.creatError(58001, cordova.getActivity().getString(R.string.check_update_fail),"检测更新失败"));
                }

            }

            @Override
            public void onError(JSONObject errObj) {
                // Transport errors are passed through as the handler built them, not wrapped in a
                // 58001 error.
                callbackContext.error(errObj);
            }
        });
    }

    private void openDownloadUrl(CallbackContext callbackContext, JSONObject args) {
        openUrlLink(args.optString("url"));
    }

    /**
     * Builds a VIEW intent in the browsable category. Clearing component and selector leaves the
     * choice of handler to the system's resolution of the URI.
     */
    private void openUrlLink(String url) {
        Intent intent = new Intent("android.intent.action.VIEW");
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        cordova.startActivity(this,intent);
    }
}
