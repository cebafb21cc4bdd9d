/*
 * Shows a just-taken photo behind an overlay of user name, time, date and location, then lets the
 * user retake it or accept it. onCreate reads the newest PicPathInfo row saved for
 * CMPTakePicturePlugin from Realm, polls until the photo file has content, and loads it with
 * Glide. The time comes from the server date URL when one is set, otherwise from the device clock.
 * A location request starts in onResume and repeats on each resume until one succeeds. Accepting
 * needs a location result: the overlay layout is snapshotted into a downsampled JPEG, and its
 * path, the location JSON and the upload URL go back as the activity result.
 */
package com.rentedex.cmp.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.extentions.RxJavaKt;
import com.rentedex.cmp.common.utils.CMPStatusBarUtiles;
import com.rentedex.cmp.common.utils.FileUtils;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_http.glide.GlideApp;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;
import com.rentedex.cmp.m3_base.db.object.PicPathInfo;
import com.rentedex.cmp.m3_base.utils.FilePathUtils;
import com.rentedex.cmp.plugins.image.CMPTakePicturePlugin;
import com.rentedex.cmp.plugins.location.utile.AMapLocationUtiles;
import com.rentedex.cmp.plugins.location.utile.LocationProvider;
import com.rentedex.cmp.utiles.ZwDeviceUtils;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowPictureActivity extends CMPBaseActivity implements View.OnClickListener {

    public static final String C_sShowPicture_PICPATH = "picpath";//图片路径
    public static final String C_sShowPicture_Location = "picLocation";//定位信息

    /**
     * Key of the result extra, whose value is CLICK_REPEAT or CLICK_USEPICTURE.
     */
    public static String RESULT_INTENT_KEY = "result_showPicture";
    public static final int CLICK_REPEAT = 0;
    public static final int CLICK_USEPICTURE = 1;

    private TextView tvRepeat, tvUsePicture;//重拍、使用图片
    private ImageView imgBack;//背景图片
    private RelativeLayout rlBack;

    /**
     * Time is bucketed into 10-second units by dividing milliseconds by INTERVAL. lastLocate
     * stores the bucket of the last location request or error, and stays 0 until initLocation
     * first runs.
     */
    int INTERVAL = 10* 1000;
    long lastLocate;

    private TextView tvTime, tvDate;//图片显示的时间、日期
    private TextView tvLocation;//位置信息
    private TextView tvUsername;//用户名称

    private String username;
    private String cusLocation;
    private String orgpath;//原图路径
    private File compressPic;
    private String dateUrl, uploadPicUrl;

    /**
     * getLocationSucceed is set only on the UI thread after a result parses. locationResultJson is
     * assigned as soon as a result arrives, before its fields are read, so onClick treats any
     * received result as located.
     */
    private boolean getLocationSucceed;
    private JSONObject locationResultJson;



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setFullScreen(true);
        CMPStatusBarUtiles.setStatusBarTextStyle(getWindow(),false);
        setContentView(R.layout.activity_showpicture);

        Realm userRealm = Realm.getDefaultInstance();
        userRealm.refresh();
        // Expects at least one matching row and takes the last one in the query results.
        PicPathInfo picPathInfo = userRealm.where(PicPathInfo.class).equalTo("className", CMPTakePicturePlugin.class.getSimpleName()).findAll().last();

        orgpath = picPathInfo.getFilePath();
        dateUrl = picPathInfo.getServerDateUrl();
        uploadPicUrl = picPathInfo.getUploadPicUrl();
        username = picPathInfo.getUsername();
        cusLocation = picPathInfo.getLocation();
        // All needed values are copied into fields first, because Realm objects cannot be read
        // after their instance is closed.
        userRealm.close();

        initView();
        // 轮询等待相机写完图片，超时后改用相册中最新的一张照片
        RxJavaKt.intervalUntilSuccessOnMain(500, true, this, null, integer -> {
            LogUtils.d(getClass().getName(), orgpath);
            File pic = new File(orgpath);
            if (pic.exists() && pic.isFile()) {
                if (pic.length() < 10) {
                    // The wait limit is 20 ticks on devices where ZwDeviceUtils.isEben() is true,
                    // otherwise 10.
                    if (integer < (ZwDeviceUtils.isEben() ? 20 : 10)) {
                        return false;
                    } else {
                        try {
                            // If no camera-roll image exists, getLatestPhoto returns null and
                            // photo.second throws. The catch logs it and orgpath keeps the old
                            // path.
                            Pair<Long, String> photo = getLatestPhoto(getBaseContext());
                            orgpath = photo.second;
                        } catch (Exception ignored) {
                            LogUtils.i("getLatestPhoto", ignored.toString());
                        }
                    }
                }
                GlideApp.with(this)
                        .load(orgpath)
                        .apply(new RequestOptions().signature(new ObjectKey(System.currentTimeMillis())))
                        .into(imgBack);
            } else {
                Toast.makeText(getBaseContext(), SpeechApp.getInstance().getString(R.string.no_pic), Toast.LENGTH_SHORT).show();
                return true;
            }
            return true;
        });
        // Runs right away, without waiting for the polling above to finish.
        initContent();
    }

    /**
     * 布局初始化
     */
    private void initView() {
        tvRepeat = findViewById(R.id.repeat);
        tvUsePicture = findViewById(R.id.use);
        tvTime = findViewById(R.id.time);
        tvDate = findViewById(R.id.date);
        tvLocation = findViewById(R.id.location);
        tvUsername = findViewById(R.id.username);
        imgBack = findViewById(R.id.img_background);
        rlBack = findViewById(R.id.rlBack);
        tvRepeat.setOnClickListener(this);
        tvUsePicture.setOnClickListener(this);
    }

    /**
     * 填充布局相关信息
     */
    private void initContent() {
        tvUsername.setText(username);
        // The server reply must be JSON whose "value" is in yyyy-MM-dd HH:mm:ss form. A parse
        // failure or a request error falls back to the device clock.
        if (dateUrl != null && !dateUrl.equals("")) {
            OkHttpRequestUtil.getAsync(dateUrl, new CMPStringHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        String time = jsonObject.optString("value");
                        setTimeDate(AndroidUtil.getTime(time, "yyyy-MM-dd HH:mm:ss"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.i(ShowPictureActivity.class.getSimpleName(), "server date info serialize fail");
                        setTimeDate(System.currentTimeMillis());
                    }

                }

                @Override
                public void onError(JSONObject content) {
                    setTimeDate(System.currentTimeMillis());
                    LogUtils.i(ShowPictureActivity.class.getSimpleName(), "get server date info fail");
                }
            });
        } else {
            setTimeDate(System.currentTimeMillis());
        }
    }

    /**
     * tvTime gets 24-hour HH:mm, and tvDate gets yyyy.MM.dd followed by a space and the weekday
     * name from getWeek.
     */
    private void setTimeDate(long currentTime) {
        String time = AndroidUtil.formatDate(currentTime, "HH:mm", Locale.ENGLISH);
        tvTime.setText(time);
        String formatDate = AndroidUtil.formatDate(currentTime, "yyyy.MM.dd", Locale.ENGLISH);
        String week = getWeek(new Date(currentTime));
        tvDate.setText(formatDate + " " + week);
    }

    /**
     * 返回当前日期是星期几
     *
     * @param date
     * @return 当前日期是星期几
     */
    public static String getWeek(Date date) {
        String[] weeks = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

        // Chinese names are kept only when the default locale's language is zh. Any other language
        // gets short English names.
        if (!Locale.getDefault().getLanguage().equals("zh")) {
            weeks = new String[]{"Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat"};
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
        // array. For example, Wednesday is 4, which gives index 3.
        int week_index = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (week_index < 0) {
            week_index = 0;
        }
        return weeks[week_index];
    }

    private void initLocation() {
        // Stamps the request bucket so toastLocateError can tell how long the request has been
        // running.
        lastLocate = System.currentTimeMillis() / INTERVAL;
        AMapLocationUtiles.getLocation(this, new LocationProvider.LocationListener(0, false) {
            @Override
            public void success(JSONObject result) {
                try {
                    locationResultJson = result;
                    String lbsAddr = locationResultJson.getString("lbsAddr");
                    String lbsCity = locationResultJson.getString("lbsCity");
                    String lbsProvince = locationResultJson.getString("lbsProvince");
                    // Removes the province and city names from the address, then appends the city.
                    // For example, address "ProvACityBStreet 5" with province "ProvA" and city
                    // "CityB" becomes "Street 5-CityB".
                    lbsAddr=lbsAddr.replace(lbsProvince,"").replace(lbsCity,"");
                    final String location = lbsAddr +"-"+ lbsCity;
                    // The views are updated through runOnUiThread. A non-empty custom location
                    // from PicPathInfo is shown instead of the geocoded text.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getLocationSucceed=true;
                            if (cusLocation!=null&&!cusLocation.equals("")){
                                tvLocation.setText(cusLocation);
                            }else{
                                tvLocation.setText(location);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    toastLocateError();
                }
            }

            @Override
            public void success(String result) {
            }

            @Override
            public void error(JSONObject errorResult) {
                toastLocateError();
            }

            @Override
            public void error(String msg) {
                // A "LocationOff" error is dropped silently, with no toast.
                if ("LocationOff".equals(msg)){
                    return;
                }
                toastLocateError();
            }
        });
    }
    /**
     * If the current 10-second bucket is later than lastLocate, the weak-signal hint is shown,
     * otherwise the generic error. For example, a request at 25,000 ms stores bucket 2. An error
     * at 31,000 ms is bucket 3, so it gets the hint. An error at 28,000 ms is still bucket 2, so
     * it gets the generic message.
     */
    private void toastLocateError(){
        if (System.currentTimeMillis()/INTERVAL>lastLocate) {
            AndroidUtil.toastShort("定位信号弱，请尝试开启GPS，WIFI等以提高定位速度");
        }else {
            AndroidUtil.toastShort(getString(R.string.locate_error));
        }
        lastLocate = System.currentTimeMillis()/INTERVAL;

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.repeat:
                clickButtonRepeat();
                break;
            case R.id.use:
                // Without a location result the click only shows a toast. A new request starts
                // only if none has ever begun (lastLocate is 0), since onResume normally starts
                // one already.
                if (locationResultJson == null) {
                    Toast.makeText(this, R.string.cur_locating, Toast.LENGTH_SHORT).show();
                    if (lastLocate==0){
                        initLocation();
                    }
                } else {
                    // A photo shorter than 10 bytes is still being written, so accepting is
                    // refused.
                    if (new File(orgpath).length()<10){
                        Toast.makeText(this, R.string.pic_handling, Toast.LENGTH_SHORT).show();
                    } else {
                        clickButtonUse();
                    }
                }
                break;
        }
    }

    private void clickButtonRepeat() {
        Intent intent = new Intent();
        intent.putExtra(RESULT_INTENT_KEY, CLICK_REPEAT);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void clickButtonUse() {
        // locationResultJson is non-null here because onClick checks it before calling this
        // method.
        File picFile = captureScreen();

        Intent intent = new Intent();
        if (picFile != null) {
            intent.putExtra(C_sShowPicture_PICPATH, picFile.getAbsolutePath());
        } else {
            Toast.makeText(ShowPictureActivity.this, SpeechApp.getInstance().getString(R.string.capture_error), Toast.LENGTH_LONG).show();
        }
        intent.putExtra(RESULT_INTENT_KEY, CLICK_USEPICTURE);
        intent.putExtra(C_sShowPicture_Location, locationResultJson.toString());
        intent.putExtra("uploadPicUrl", uploadPicUrl);

        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Uses the external cache directory when external storage is readable and writable. Otherwise
     * it uses the internal cache directory and creates it if missing. Returns the file that
     * capture stored in compressPic.
     */
    private File captureScreen(){
        boolean isExe = FileUtils.isExternalStorageReadableAndWritable();
        if (isExe) {
            File file = FilePathUtils.getExternalDataCache(this);
            capture(file);
        } else {
            File file = FilePathUtils.getDataCache(this);
            if (file != null) {
                if (!file.exists()) {
                    file.mkdir();
                }
            }
            capture(file);
        }
        return compressPic;
    }

    /**
     * 截取带水印的图片区域，压缩后保存到指定目录
     */
    private void capture(File appPic) {
        if (appPic != null) {   //  判断文件夹是否存在，若不存在则创建一个
            if (!appPic.exists()) {
                appPic.mkdir();
            }
        }

        // The name uses local time to the second, as in IMG_yyyyMMdd_HHmmss.jpg. Two captures
        // within the same second write to the same file.
        String ts = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // 通过图片路径、图片名称获取文件句柄
        compressPic = new File(appPic.getPath() + File.separator + "IMG_" + ts + ".jpg");
        if (!compressPic.exists()) {
            try {
                compressPic.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The buttons are hidden so they do not appear in the snapshot of rlBack, and are shown
        // again once the bitmap is copied.
        tvUsePicture.setVisibility(View.GONE);
        tvRepeat.setVisibility(View.GONE);
        rlBack.setDrawingCacheEnabled(true);
        Bitmap drawingCache = rlBack.getDrawingCache(true);
        // The copy must be made before the cache is destroyed. RGB_565 uses 2 bytes per pixel.
        Bitmap result = drawingCache.copy(Bitmap.Config.RGB_565, false);
        // 销毁cache,不然下次获得的会是同一个cache
        rlBack.destroyDrawingCache();
        tvUsePicture.setVisibility(View.VISIBLE);
        tvRepeat.setVisibility(View.VISIBLE);
        // The raw sample factor is sqrt(bytes / 200 / 1024 / 2). The loop rounds it down to the
        // power of two just below it. For example, a 1080x1920 RGB_565 capture is 4,147,200 bytes,
        // giving 4,147,200/200/1024/2 ≈ 10.13, whose root is about 3.18. The loop picks 2 (2 <
        // 3.18 < 4), so the result is decoded at 540x960. An exact power of two, or a value below
        // 1, matches no step and is truncated by the int cast, and BitmapFactory treats values of
        // 1 or less as 1.
        float inSampleSize = (float) Math.sqrt((float) result.getByteCount() / 200 / (float) 1024 / 2);
        for (int i = 0; i < 10; i++) {
            float current = (float) Math.pow(2, i);
            if (current < inSampleSize && (current * 2) > inSampleSize) {
                inSampleSize = current;
                break;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = (int) inSampleSize;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The snapshot is encoded as JPEG and then decoded with inSampleSize, which is how it gets
        // downsampled before the final quality-100 write below.
        result.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b1 = baos.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(b1, 0, b1.length, options);

        try {
            FileOutputStream fout = new FileOutputStream(compressPic);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries the location request on every resume until one succeeds, for example after the
        // user returns from location settings.
        if (!getLocationSucceed){
            initLocation();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected String getScreenShotPageTitle() {
        return getResources().getString(R.string.take_picture);
    }

    /**
     * Returns the DATE_MODIFIED value and file path of the most recently modified image in
     * DCIM/Camera on external storage, or null when there are none. The folder is matched through
     * MediaStore's BUCKET_ID, which is compared with the hashCode of the lowercased folder path.
     */
    public static Pair<Long, String> getLatestPhoto(Context context) {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED};

        String cameraRoll = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
        cameraRoll = cameraRoll.toLowerCase();
        int bucketId = cameraRoll.hashCode();

        String selection = MediaStore.Images.ImageColumns.BUCKET_ID + " = ?";
        String[] selectionArgs = {String.valueOf(bucketId)};
        String sort = "date_modified" + " DESC";

        Cursor cursor = context.getContentResolver().query(images, projection, selection, selectionArgs, sort);
        Pair<Long, String> result = null;
        if (cursor.moveToFirst()) {
            long time = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            result = new Pair<>(time, path);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return result;
    }
}
