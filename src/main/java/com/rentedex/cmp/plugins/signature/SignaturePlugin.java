/*
 * Cordova plugin that routes three JavaScript actions. handWriteSignature opens a signing popup,
 * using SingnatureControlEben when ZwDeviceUtils.isEben() is true and SingnatureControl otherwise.
 * initSignatureData passes its first argument to SignatureUtils. clear empties both controllers'
 * static caches. Creating the plugin also clears those caches, and initialize loads EbenSoHelper
 * with the activity.
 */
package com.rentedex.cmp.plugins.signature;

import com.rentedex.cmp.plugins.signature.utile.SignatureUtils;
import com.rentedex.cmp.utiles.ZwDeviceUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignaturePlugin extends CordovaPlugin {
	private static String C_sSignaturePlugin_Show = "handWriteSignature";
	private static String C_sSignaturePlugin_InitSignatureData = "initSignatureData";
	private static String C_sSignaturePlugin_Clear = "clear";
	/**
	 * Both controllers keep static maps and a callback, so a new plugin instance starts without
	 * popups or callbacks left from an earlier one.
	 */
	public SignaturePlugin() {
		SingnatureControl.clear();
		SingnatureControlEben.clear();
	}

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		EbenSoHelper.load(cordova.getActivity());
	}

	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		if (C_sSignaturePlugin_Show.equals(action)) {
			// The popup must be built on the UI thread; execute returns true at once and the
			// callback is completed later from that thread.
			this.cordova.getActivity().runOnUiThread(()->{
				try {
					if(ZwDeviceUtils.isEben()){
						SingnatureControlEben singnatureControl = new SingnatureControlEben();
						// optJSONObject gives null when the first argument is missing or not an
						// object, and the controller then returns without calling the callback.
						JSONObject tJsonObject = args.optJSONObject(0);
						singnatureControl.showSignPop(this.cordova.getActivity(),this.cordova.getFragment(),this.webView.getView(), tJsonObject, callbackContext);
					}else {
						SingnatureControl singnatureControl = new SingnatureControl();
						JSONObject tJsonObject = args.optJSONObject(0);
						singnatureControl.showSignPop(this.cordova.getActivity(),this.cordova.getFragment(),this.webView.getView(), tJsonObject, callbackContext);
					}
				} catch (Exception e) {
					callbackContext.error("打开签章页面出错"+e.toString());
				}
			});
			return true;
		}// 初始化签章列表数据
		else if (C_sSignaturePlugin_InitSignatureData.equals(action)) {
			JSONObject tJsonObject = args.optJSONObject(0);
			SignatureUtils.initSignatureData(tJsonObject, callbackContext);
			return true;
		}else if (C_sSignaturePlugin_Clear.equals(action)){
			SingnatureControl.clear();
			SingnatureControlEben.clear();
			callbackContext.success();
			return true;
		}
		// Returning false tells Cordova the action is unknown.
		return false;
	}
}
