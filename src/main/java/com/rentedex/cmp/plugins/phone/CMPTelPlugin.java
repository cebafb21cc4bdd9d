/*
 * Lets the page save a person to the device contacts. The syncToLocal action shows a cancel/save
 * dialog on the UI thread, and choosing save opens the system contact insert screen prefilled with
 * name, mobile, email, office phone and an optional base64 photo. Every dialog outcome, including
 * cancel and dismiss, reports success, which means only that the dialog was handled.
 * createShortCut separately sends a launcher broadcast that installs a shortcut, which reopens the
 * main screen with a url extra.
 */
package com.rentedex.cmp.plugins.phone;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.ContactsContract;

import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.utils.safe.Base64;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.PadMainActivity;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把联系人信息保存到本地
 */
public class CMPTelPlugin extends CordovaPlugin {
	/*js调用该接口的方法名*/
	private static final String C_sCMPMemberInfoToLocalPlugin_SaveNumber = "syncToLocal";

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// syncToLocal is the only action handled; its options come from args index 0, and a
		// missing object throws JSONException out of execute.
		if (C_sCMPMemberInfoToLocalPlugin_SaveNumber.equals(action)) {
			this.savePhoneNumber(args.getJSONObject(0), callbackContext);
			return true;
		}

		return false;
	}

	private void savePhoneNumber(final JSONObject joOptions, final CallbackContext callbackContext) {	
		List<String> buttonTitles = new ArrayList<String>();
		// Button order matters: index 0 is cancel and index 1 is save, which buttonOnClick checks
		// below.
		buttonTitles.add(this.cordova.getActivity().getString(R.string.tel_cancel));
		buttonTitles.add(this.cordova.getActivity().getString(R.string.tel_save));

		CMPDialogEntity dialogEntity = new CMPDialogEntity();
		dialogEntity.setTitle(this.cordova.getActivity().getString(R.string.tel_tip));
		dialogEntity.setButtonTitles(buttonTitles);
		dialogEntity.setMessage(this.cordova.getActivity().getString(R.string.tel_message));
		// Dialogs must be shown from the UI thread, so the whole dialog setup is posted there.
		this.cordova.getActivity().runOnUiThread(() -> {
            CMPDialogUtile.showAlertView(cordova.getActivity(), dialogEntity, new CMPDialogUtil.DilagOnClickButton() {
                @Override
                public void buttonOnClick(Dialog dialog, int btnIndex) {
                    if (btnIndex == 1) {      //保存
                        String name = joOptions.optString("name", "");
                        String mobilePhone = joOptions.optString("mobilePhone", "");
                        String email = joOptions.optString("email", "");
                        String officePhone = joOptions.optString("officePhone", "");
                        // With no default given, optString returns an empty string when imageData
                        // is absent.
                        String imageData = joOptions.optString("imageData");

                        Uri personUri = ContactsContract.Contacts.CONTENT_URI;   //联系人的Uri    //调用系统的联系人添加界面
                        Intent intent = new Intent(Intent.ACTION_INSERT, personUri);
                        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);   //姓名
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, mobilePhone);  //添加手机
                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);  //添加邮箱

                        //头像
                        try {
                            // Keeps only the text after the last comma, so a data URL such as
                            // data:image/png;base64,PAYLOAD becomes PAYLOAD; text without a comma
                            // is used as it is.
                            if (imageData.contains(",")) {
                                int startIndex = imageData.lastIndexOf(",");
                                imageData = imageData.substring(startIndex + 1, imageData.length());
                            }
                            ArrayList<ContentValues> values = new ArrayList<ContentValues>();
                            ContentValues photo = new ContentValues();
                            photo.put(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                            // An empty image still adds a photo row, holding only the mimetype.
                            if (!imageData.equals(""))
                                photo.put(ContactsContract.CommonDataKinds.Photo.PHOTO, Base64.decode(imageData));
                            values.add(photo);
                            intent.putExtra(ContactsContract.Intents.Insert.DATA, values);
                        } catch (Exception e) {
                            // A decode failure is printed, and the insert screen opens without the
                            // DATA extra, since that put comes after decoding.
                            e.printStackTrace();
                        }

                        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, officePhone);  //添加办公电话
                        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
                                ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                        // Started without a result, so success means the insert screen opened, not
                        // that the contact was saved.
                        cordova.startActivity(CMPTelPlugin.this, intent);
                        callbackContext.success();
                    } else {
                        callbackContext.success();
                    }
                }

                @Override
                public void dismiss() {
                    // Closing the dialog without pressing a button is also answered as success.
                    callbackContext.success();
                }
            });
        });
	}

	/**
	 * 快捷方式和快捷启动
	 */
	public void createShortCut(JSONObject options, CallbackContext callbackContext) {
		try {
			// getString throws JSONException for a missing shortcutname, url or iconurl, which
			// lands in the catch below as error 31002.
			String shortcut = options.getString("shortcutname");
			String url = options.getString("url");
			// 缺少iconurl时按参数错误处理
			options.getString("iconurl");
																
			// Launcher broadcast that installs a shortcut built from the extras below.
			Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// 不允许重复创建
			shortcutintent.putExtra("duplicate", false); 
			// 需要现实的名称
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcut); 
			// The icon is always the bundled drawable; the iconurl value is only checked for
			// presence.
			Parcelable icon = Intent.ShortcutIconResource.fromContext(cordova.getActivity(),R.drawable.sg_ic_color_red); 
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

			// 名字和图标设置好后设置启动程序
			
			Intent intent = new Intent();
			// The shortcut reopens the pad or phone main activity, chosen by the current layout,
			// with the url extra.
			if(FeatureSupportControl.isPadLayout(cordova.getActivity())) {
				intent.setClass(cordova.getActivity(), PadMainActivity.class);
			}else {
				intent.setClass(cordova.getActivity(), MainActivity.class);
			}
			
			intent.putExtra("url", url);
			// 设置关联程序
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent); 

			// 发送广播
			cordova.getActivity().sendBroadcast(shortcutintent);

			callbackContext.success();
		} catch (JSONException e) {
			e.printStackTrace();
			callbackContext.error(CMPToJsErrorEntityUtile.creatError(31002,
					this.cordova.getActivity().getString(R.string.create_error)
							+ e.toString(), "创建失败" + e.toString()));
		}

	}
}
