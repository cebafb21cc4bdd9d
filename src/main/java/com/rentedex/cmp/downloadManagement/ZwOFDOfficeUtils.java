/*
 * Opens a local file in an external OFD reader activity by targeting its component directly, and
 * offers the reader's download page when that activity cannot be found. The one-argument open
 * delegates to the two-argument form with editing off. The file is passed both as the intent data
 * URI and as a plain path extra. Success is reported as soon as the activity starts, and
 * showDialog is the only failure path.
 */
package com.rentedex.cmp.downloadManagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.rentedex.cmp.common.utils.FileProviderUtil;

import java.io.File;

/**
 * 用ofd阅读器打开文件
 */
public class ZwOFDOfficeUtils {

    /**
     * 打开ofd：true 成功，false 失败
     */
    public static boolean open(Activity activity, String filePath) {
        // Read-only mode: the edit extra sent to the reader is false.
        return open(activity, filePath,false);
    }
    public static boolean open(Activity activity, String filePath,boolean editor) {

        try {
            // The action and the explicit component name together pick one reader activity, so no
            // chooser is shown; if that app is absent, startActivityForResult throws
            // ActivityNotFoundException.
            Intent intent = new Intent("com.suwell.ofdreader.READER");
            ComponentName cn = new ComponentName(
                    "com.suwell.ofdreader",
                    "com.suwell.ofdreader.activity.OfdActivity");
            intent.setComponent(cn);

            try {
                if (Build.VERSION.SDK_INT >= 24) {
                    // No new task: the reader's result must come back to startActivityForResult.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // The provider authority is this app's package name followed by
                    // ".suwellprovider", which must match a provider declared by the app.
                    Uri contentUri = FileProviderUtil.getUriForFile(
                            activity,
                            (activity.getApplication()).getPackageName() + ".suwellprovider",
                            new File(filePath));
                    intent.setData(contentUri);
                } else {
                    intent.setData(Uri.fromFile(new File(filePath)));
                }
            } catch (Exception e) {
            }
            // If building the URI failed, the exception above is swallowed and the intent leaves
            // with no data, so these extras are then the reader's only way to find the file.
            intent.putExtra("OFD_FILE_PATH", filePath);
            intent.putExtra("OFD_FILE_EDIT", editor);
            // Request code 1000 identifies the reader's result in the calling activity's
            // onActivityResult.
            activity.startActivityForResult(intent,1000);
            return true;
        } catch (ActivityNotFoundException e) {
            // Only a missing reader activity is caught here; it leads to the download prompt and a
            // false return.
            showDialog(activity);
            return false;
        }
    }
    /**
     * 提示下载ofd阅读器
     */
    private static void showDialog(final Activity activity) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        dialog.setMessage("请下载相应OFD应用");

        dialog.setPositiveButton("下载", new AlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("https://downloads.example/ofd_2_7_1.apk");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);

            }

        });

        dialog.setNegativeButton("取消", new AlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }

        });
        // Showing is posted to the UI thread, so showDialog may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });

    }

}
