/*
 * Gives the page three phone actions. call opens the dialer with a number filled in, send opens an
 * SMS composer with a prefilled body, and findPhoneNumber asks for contacts permission, then scans
 * all contacts for an exact display-name match and returns one of its numbers. Errors go back as
 * entities from CMPToJsErrorEntityUtile: 30002 for a bad or missing number, 30001 for denied
 * permission or a failed dial, and 30003 when no app can send SMS. The JSON keys and action names
 * are the constants declared at the end of the class.
 */
package com.rentedex.cmp.plugins.phone;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallPhone extends CordovaPlugin {

	/**
	 * Holds the contacts cursor from the latest findPhoneNumber run.
	 */
	private Cursor personCursor;


	public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext)
			throws JSONException {

		if (action.equals(ACTION_CALL)) {
			// Unlike send, a missing phonenumber here throws JSONException out of execute instead
			// of answering with error 30002.
			String phoneNumber = args.getJSONObject(0).getString(PARAM_PHONENUMBER);
			this.call(phoneNumber, callbackContext);
			return true;
		} else if (action.equals(ACTION_SEND)) {
			try {
				// A missing phonenumber or message answers error 30002 with the exception text,
				// and execute still returns true.
				JSONObject options = args.getJSONObject(0);
				String phoneNumber = options.getString(PARAM_PHONENUMBER);
				String message     = options.getString(PARAM_MESSAGE);
				this.send(phoneNumber, message,callbackContext);
			} catch (JSONException e) {
				callbackContext.error(CMPToJsErrorEntityUtile.
						creatError(30002, "参数格式不对", e.toString()));
				e.printStackTrace();
			}
			return true;
		} else if (action.equals(ACTION_FINDPHONENUMBER)) {
			// Reading contacts needs READ_CONTACTS, so findPhoneNumber runs only from the grant
			// callback; execute returns true at once and the answer comes later.
			AndPermission.with(this.cordova.getActivity())
					.requestCode(111)
					.permission(Manifest.permission.READ_CONTACTS)
					.rationale(new RationaleListener(){
						@Override
						public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
							AndPermission.rationaleDialog(cordova.getActivity(), rationale).show();
						}
					})
					.callback(new PermissionListener() {
						@Override
						public void onSucceed(int requestCode, List<String> grantPermissions) {
							// Matches the requestCode 111 given above.
							if(requestCode == 111){
								try {
									// Args are read only after the grant; a missing phonename is
									// printed and the page gets no answer.
									String phoneName = args.getJSONObject(0).getString(PARAM_PHONENAME);
									findPhoneNumber(phoneName, callbackContext);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailed(int requestCode, List<String> deniedPermissions) {
							// A permanent denial opens the settings dialog, which is started with
							// request code 400. The page hears the refusal either way.
							if (AndPermission.hasAlwaysDeniedPermission(cordova.getActivity(), deniedPermissions)) {
								AndPermission.defaultSettingDialog(cordova.getActivity(), 400)
										.show();
							}
							callbackContext.error(CMPToJsErrorEntityUtile.creatError(30001, "permission denied", "permission denied"));
						}
					}).start();
			return true;
		} else {
			return false;
		}


	}

	/**
	 * ACTION_DIAL only opens the dialer with the number shown, so no call permission is involved;
	 * success is sent once the dialer starts.
	 */
	private void call(String phoneNumber, CallbackContext callbackContext) {

		// An empty number skips the dialer and answers 30002, plus a toast.
		if (!phoneNumber.equals("") && phoneNumber != null) {
			try {
				// 调用系统拨号
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
				this.cordova.startActivity(this, intent);
				callbackContext.success();
			} catch (Exception e) {
				// 创建拨号插件异常对象
				callbackContext.error(CMPToJsErrorEntityUtile.
						creatError(30001,
								this.cordova.getActivity().getString(
										R.string.call_permission_deny), ""));
				// Toasts need the UI thread, so they are posted there after the error is sent.
				this.cordova.getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run(){
						Toast.makeText(cordova.getActivity(),
								cordova.getActivity().getString(
										R.string.call_permission_deny), Toast.LENGTH_SHORT).show();
					}
				});
			}
		} else {
			// 创建拨号插件异常对象
			callbackContext.error(CMPToJsErrorEntityUtile.
					creatError(30002,
							this.cordova.getActivity()
									.getString(R.string.phonenumber_error),
							this.cordova.getActivity()
									.getString(R.string.phonenumber_error)));
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Toast.makeText(
							CallPhone.this.cordova.getActivity(),
							CallPhone.this.cordova.getActivity().getString(
									R.string.phonenumber_error), Toast.LENGTH_SHORT)
							.show();

				}
			});
		}

	}

	private void send(String phoneNumber, String message, CallbackContext callbackContext) {
		if (!phoneNumber.equals("") && phoneNumber != null) {
			Uri uri = Uri.parse("smsto:" + phoneNumber);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", message);
			intent.putExtra("compose_mode", true);
			// resolveActivity returns null when no installed app handles smsto, which answers
			// 30003 instead of starting the composer.
			if (intent.resolveActivity(this.cordova.getActivity().getPackageManager()) != null) {
				this.cordova.startActivity(this, intent);
				callbackContext.success();
			} else {
                callbackContext.error(CMPToJsErrorEntityUtile.
                        creatError(30003,
                                this.cordova.getActivity().getString(R.string.send_not_support),
                                this.cordova.getActivity().getString(R.string.send_not_support)));
            }
		} else {
            callbackContext.error(CMPToJsErrorEntityUtile.
                    creatError(30002,
                            this.cordova.getActivity().getString(R.string.phonenumber_error),
                            this.cordova.getActivity().getString(R.string.phonenumber_error)));
        }
	}

	@SuppressWarnings("deprecation")
	private void findPhoneNumber(String phoneName, CallbackContext callbackContext) throws JSONException {

		ContentResolver cr = this.cordova.getActivity().getContentResolver();
		// No selection is passed, so every contact is read and names are compared here; the
		// comparison is exact and case-sensitive.
		personCursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		while (personCursor.moveToNext()) {
			String contactId = personCursor.getString(personCursor.getColumnIndex(ContactsContract.Contacts._ID));
			String name = personCursor.getString(personCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			if (name.equals(phoneName)) {
				// 查找联系人的电话号码
				if (Integer.parseInt(contactId) > 0) {
					// Numbers are queried by CONTACT_ID only when the id parses to a positive
					// value.
					Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
							null,
							null);

					// With several numbers, the last one read wins: numbers A then B return B.
					String phoneNumber = "";
					// 遍历后保留最后一个电话号码
					while (phones.moveToNext()) {

						phoneNumber = phones.getString(
								phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

					}

					JSONArray obj = new JSONArray();
					JSONObject value = new JSONObject();
					value.put(PARAM_PHONENUMBER, phoneNumber);
						// A matching contact with no number is skipped and the scan goes on, so a
						// later contact of the same name can still answer.
						if (!phoneNumber.equals("")) {
						obj.put(value);
						callbackContext.success(obj);
						return;
					}
				}
			}
		}
		// Nobody of that name has a number.
		callbackContext.error(CMPToJsErrorEntityUtile.creatError(30002,
				this.cordova.getActivity().getString(R.string.phonenumber_error),
				this.cordova.getActivity().getString(R.string.phonenumber_error)));
	}


	/**
	 * Keys read from the page's options object; phonenumber also keys the object returned by
	 * findPhoneNumber.
	 */
	private static final String PARAM_PHONENUMBER = "phonenumber";
	private static final String PARAM_PHONENAME   = "phonename";
	private static final String PARAM_MESSAGE   = "message";

	/**
	 * Action names the page passes to execute.
	 */
	private static final String ACTION_CALL = "call";
	private static final String ACTION_SEND = "send";
	private static final String ACTION_FINDPHONENUMBER = "findPhoneNumber";

}
