/*
 * Shows a live camera preview on a SurfaceView and lets the user take one photo (mode 0) or record
 * one short video (mode 1), review it, and return its file path to the caller. onCreate reads the
 * intent extras, wires the views and registers a surface callback that opens the camera once the
 * surface exists. A press on the progress bar either takes a JPEG, which is rotated and written on
 * a worker thread, or starts and stops a MediaRecorder; a Handler runnable fills the progress bar
 * and stops the recording at the time limit, after which the clip loops on the same surface. The
 * finish button returns type and path; any other exit cancels the result and deletes the files in
 * onDestroy.
 */
package com.rentedex.cmp.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.utils.FilePathUtils;
import com.rentedex.cmp.speech.domain.util.XiaoZhiUtil;
import com.rentedex.cmp.utiles.RotateBitmap;
import com.rentedex.cmp.view.CameraProgressBar;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public class VideoRecordActivity extends CMPBaseActivity implements View.OnClickListener {
    /**
     * Blocks a second takePicture while one is pending: onClick clears it before calling
     * takePictrue, and both saveImage callbacks set it back.
     */
    boolean takePictrueEnable=true;
    private boolean pictureEnable;
    /**
     * Absolute path of the last saved JPEG, returned by the finish button and deleted by
     * deleteTmpFile.
     */
    String pictruePath;
    private boolean videoEnable;
    /**
     * 0 means photo mode and 1 means video mode; it starts at 0, and only setMode changes it.
     */
    private int mode;

    /**
     * setStatus maps each value to which control groups are visible.
     */
    enum Status{
        VIDEO_RECODING, //录制视频
        VIDEO_PREVIEW,//预览视频，未录制
        VIDEO_PLAYING,//播放录制的视频
        PICTURE_PREVIEW,//预览，未拍照
        PICTURE_SHOW //显示处理后的图片；
    }

    private Status currentStatus=Status.PICTURE_PREVIEW;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private CameraProgressBar progressBar;
    private TextView  textLeft;
    private TextView textRight;
    private TextView textMiddle;
    private TextView  videoTv;
    private TextView pictrueTv;
    private ImageView flashModeView;
    private View resultArea;
    private View shootingArea;
    private ImageView switchView;
    private TextView cancleTv;
    private  Camera camera=null;//相机类
    private  MediaRecorder mediaRecorder=null;//创建MediaRecorder
    private  MediaPlayer mediaPlayer=null;;//创建mediaPlayer
    private boolean recording=false;//记录是否正在录像，fasle为未录像
    private  long recordStartTime;//录像开始时间
    /**
     * Milliseconds; initData replaces it with the "videoMaxLength" extra, given in seconds, times
     * 1000.
     */
    private  int maxRecordTime=15*1000;//最大录制时间
    private  String flashMode="auto";//自动闪光灯
    /**
     * Passed straight to Camera.open as the camera id; elsewhere the code treats 0 as the back
     * camera and 1 as the front one.
     */
    private  int cameraInfoIndex=Camera.CameraInfo.CAMERA_FACING_BACK;//后面的相机
    private  String videoPath;
    private  Handler handler;
    private  Runnable handlerRunnable;
    /**
     * Full scale of the progress bar; the handler runnable maps elapsed recording time onto
     * 0..1000.
     */
    private static final int MAX_PROGRESS=1000;
    /**
     * Stays true until the finish button is pressed; while true, onDestroy reports RESULT_CANCELED
     * and deletes the temporary files.
     */
    private boolean deleteTmp=true;
    /**
     * Width and height chosen by initPreviewSize and then used as the picture size.
     */
    private int[] previewSize;
    /**
     * Raw X of the last ACTION_DOWN, the reference point for the swipe that switches modes.
     */
    private float touchX;


    @Override
    protected String getScreenShotPageTitle() {
        return "视频录制";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData must run before initView, because initView hides labels and may switch mode
        // based on the flags it reads. The camera is not opened here; it opens once the surface
        // callback registered by initCameraAndPlayer fires.
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        setContentView(R.layout.activity_video_record);

        // Paired with XiaoZhiUtil.startWeakUp in onDestroy.
        XiaoZhiUtil.stopWeakUp(this);
        initData(getIntent() );

        initView();

        initCameraAndPlayer();

        initHandler();
    }

    /**
     * The empty body runs no super call, so no orientation is set from the screen for this
     * activity.
     */
    @Override
    protected void setOrientationByScreen() {
    }

    private void initData(Intent intent) {
        // Both modes default to enabled. With "videoMaxLength" = 10, maxRecordTime becomes 10000
        // ms; without the extra it is 15000.
        videoEnable = intent.getBooleanExtra("videoEnable", true);
        pictureEnable = intent.getBooleanExtra("pictureEnable", true);
        maxRecordTime = intent.getIntExtra("videoMaxLength", 15) *1000;
    }

    private void initHandler(){
        // Created in onCreate, so it posts to the main thread's looper.
        handler = new Handler() ;
        handlerRunnable = new Runnable(){
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                // Elapsed time scaled to 0..1000: with maxRecordTime 15000 and 7500 ms elapsed,
                // the progress is 7500*1000/15000 = 500.
                int prograss=(int)((currentTime-recordStartTime)*MAX_PROGRESS/maxRecordTime);

                if (prograss<=MAX_PROGRESS) {
                    progressBar.setProgress(prograss);
                    // Reposts every maxRecordTime/1000 ms (15 ms for 15 s), which gives about one
                    // tick per progress step.
                    handler.postDelayed(this, maxRecordTime/1000);
                }
                else{
                    // Reached once the elapsed time passes maxRecordTime, so the recording ends at
                    // the configured limit.
                    stopRecord();
                }
            }
        };
    }

    private void initView() {
        surfaceView = findViewById(R.id.mSurfaceview);
        progressBar = findViewById(R.id.mProgress);
        textLeft = findViewById(R.id.text_left);
        textMiddle = findViewById(R.id.text_middle);
        textRight = findViewById(R.id.text_right);
        // pictrueTv and videoTv are aliases for whichever label currently shows each mode; setMode
        // reassigns them, and showShootingView toggles them.
        pictrueTv=textMiddle;
        videoTv=textRight;
        progressBar.setOnClickListener(this);
        textLeft.setOnClickListener(this);
        textRight.setOnClickListener(this);
        flashModeView=findViewById(R.id.flash_mode);
        flashModeView.setOnClickListener(this);
        shootingArea = findViewById(R.id.take_pic_area);
        resultArea = findViewById(R.id.take_over_area);
        switchView = findViewById(R.id.switch_camera);
        switchView.setOnClickListener(this);
        cancleTv = findViewById(R.id.tv_cancel);
        cancleTv.setOnClickListener(this);
        findViewById(R.id.retake_pic).setOnClickListener(this);
        findViewById(R.id.text_finish).setOnClickListener(this);
        // Swipe switching: ACTION_DOWN returns true so that MOVE events keep arriving. A drag of
        // more than 200 raw pixels to the left switches photo to video, and one to the right
        // switches back.
        surfaceView.setOnTouchListener((View v, MotionEvent event) -> {
                if(recording){//录制中不能滑动切换左右，可以点击进度条停止录制
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchX = event.getRawX();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if(mode==0&&touchX-event.getRawX()>200){
                           setMode(1);
                           return true;
                         }
                        if(mode==1&&event.getRawX()-touchX>200){
                            setMode(0);
                            return true;
                        }
                }
                return false;
            }
        );
        progressBar.setMaxProgress(MAX_PROGRESS);
        // With pictures disabled the screen starts in video mode; setMode ignores the switch if
        // video is disabled too, leaving mode 0.
        if(!videoEnable){
            videoTv.setVisibility(View.GONE);
        }
        if(!pictureEnable){
            pictrueTv.setVisibility(View.GONE);
            setMode(1);
        }

    }

    /**
     * Result states show the shooting controls and then the result area; showResultArea(true)
     * hides the flash button again, so the order of these two calls matters. Recording hides the
     * controls, and the preview states only hide the result area.
     */
    final void setStatus(Status status) {
        this.currentStatus = status;
        switch (status){
            case PICTURE_SHOW:
            case VIDEO_PLAYING:
                showShootingView(true);
                showResultArea(true);
                break;
            case VIDEO_PREVIEW:
            case PICTURE_PREVIEW:
                showResultArea(false) ;
                break;
            case VIDEO_RECODING:
                showShootingView(false);
                break;
        }

    }

    private void showShootingView(boolean show){
        // Posted to the UI thread because setStatus is also reached from saveImage's worker
        // thread.
        runOnUiThread(()->{
            int visibility = show ? View.VISIBLE : View.GONE;
            flashModeView.setVisibility(visibility);
            videoTv.setVisibility(visibility);//录制视频
            pictrueTv.setVisibility(visibility);//拍照模块
            cancleTv.setVisibility(visibility);
            switchView.setVisibility(visibility);
        });
    }

    private void takePictrue(){
        LogUtils.d("huohuo","takePictrue");
        // The shutter and raw callbacks are null, so only the JPEG bytes arrive; the callback
        // hands them to saveImage, and its onSuccess stores the path, releases the camera and
        // switches to PICTURE_SHOW.
        camera.takePicture(null, null,
                (data, camera) ->
                                saveImage(data, new CMPResultCallback<String>() {
                                    @Override
                                    public void onSuccess(final String data) {
                                        takePictrueEnable=true;
                                        pictruePath = data;
                                        releaseCamera();
                                        setStatus(Status.PICTURE_SHOW);
                                    }

                                    @Override
                                    public void onError(CMPErrorCode errorCode) {
                                        takePictrueEnable=true;
                                    }
                                })
                        );
    }
    final void releaseCamera(){
        if(camera!=null){
            // lock() takes the camera back from MediaRecorder after startRecord unlocked it;
            // camera is then set to null so a later call does nothing and surfaceChanged or retake
            // opens it again.
            camera.lock();
            camera.stopPreview();
            camera.release();
            camera=null;
        }
    }
    private void saveImage(final byte[] bytes, final CMPResultCallback<String> callback) {
        // Decoding, rotating and compressing run on a new thread, off the UI thread, and the
        // callback is invoked on that thread. Any exception ends in onError(null).
        new Thread(() -> {
            try {
                // A millisecond timestamp in the file name keeps separate shots in the data cache
                // directory apart.
                File file = new File(FilePathUtils.getDataCache(this), "IMG" + System.currentTimeMillis() + ".jpg");
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // Decoded JPEG data is turned to the portrait display: 90 degrees for the back
                // camera (index 0), 270 for the front one, as the video's orientation hint.
                Bitmap rotated = RotateBitmap.rotateImage(bitmap, cameraInfoIndex == 0 ? 90 : 270);
                if (!file.exists()) {
                    file.createNewFile();
                }
                OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
                // Quality 100 re-encodes the rotated bitmap as JPEG at maximum quality.
                rotated.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
                os.close();
                callback.onSuccess(file.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError(null);
            }

        }).start();
    }
    private  void startRecord(){
        try {
            mediaRecorder = new MediaRecorder();//创建MediaRecorder
            try {
                // MediaRecorder can only use the camera after this process unlocks it;
                // releaseCamera locks it again.
                camera.unlock();
            } catch (Exception e){
                e.printStackTrace();
            }
            progressBar.setCenterShapeIsCircle(false);
            mediaRecorder.reset();
            CamcorderProfile profile;
            // Quality is chosen in order of preference: 480P if the device has it, otherwise 720P,
            // otherwise the lowest profile.
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            } else  if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            } else
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
            mediaRecorder.setCamera(camera);
            // MediaRecorder needs its sources set before the output format, encoders and sizes
            // after it, and the output file before prepare(); moving these calls breaks that
            // order.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(profile.audioCodec);
            mediaRecorder.setVideoEncoder(profile.videoCodec);
            mediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
            mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
            // The video bitrate is fixed at 2,457,600 bits per second instead of the profile's
            // value.
            mediaRecorder.setVideoEncodingBitRate(2457600);
            mediaRecorder.setAudioEncodingBitRate(profile.audioBitRate);
            mediaRecorder.setAudioChannels(profile.audioChannels);
            mediaRecorder.setAudioSamplingRate(profile.audioSampleRate);
            mediaRecorder.setOrientationHint(cameraInfoIndex==0?90:270);
            // A 30-second cap inside the recorder itself; the progress runnable stops recording at
            // maxRecordTime, which is 15 s by default, so with the default limit the runnable ends
            // it first.
            mediaRecorder.setMaxDuration(30*1000);
            File file = new File(FilePathUtils.getDataCache(this), System.currentTimeMillis() +".mp4");
            if(!file.exists()){
                file.createNewFile();
            }
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            // State is set only after start() succeeds; if any step throws, the exception is
            // printed and recording stays false.
            setStatus(Status.VIDEO_RECODING);//录像中
            recordStartTime = System.currentTimeMillis();//开始录制的时间
            recording = true;
            videoPath=file.getAbsolutePath();
            // Posted after recordStartTime is set, because the runnable's first run reads it.
            handler.post(handlerRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopRecord(){//结束录像，释放资源。判断标识置为录像结束
        long recordEndTime = System.currentTimeMillis();
        long duration = recordEndTime-recordStartTime;
        // Recordings shorter than one second are padded by sleeping the rest: a 300 ms recording
        // sleeps 1000 - 300 = 700 ms, so stop() gets at least a second of data. The sleep happens
        // on the calling thread.
        if(duration<1000){
            try {
                Thread.sleep(Math.min(1000, 1000 + recordStartTime-recordEndTime));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        progressBar.setCenterShapeIsCircle(true);
        // The runnable is removed before the recorder is stopped so that it cannot call stopRecord
        // a second time.
        handler.removeCallbacks(handlerRunnable);
        mediaRecorder.stop();
        mediaRecorder.reset();
        mediaRecorder.release();
        // After the recorder is released, the camera is locked and released, freeing the surface
        // for playback.
        releaseCamera();
        recording = false;
        playRecord();//播放录像
    }

    /**
     * 设置结果视图和拍照视图的可见状态
     *
     * @param showResultView 是否显示结果视图
     */
    private void showResultArea(boolean showResultView) {
        runOnUiThread(() -> {
            if (showResultView) {
                flashModeView.setVisibility(View.GONE);
                shootingArea.setVisibility(View.GONE);
                resultArea.setVisibility(View.VISIBLE);
            } else {
                flashModeView.setVisibility(View.VISIBLE);
                shootingArea.setVisibility(View.VISIBLE);
                resultArea.setVisibility(View.GONE);
            }
        });
    }

    private void playRecord(){//播放录像的方法
        try {
            // Without a recorded path there is nothing to play, and the status stays unchanged.
            if (videoPath == null )
                return;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            // create() builds and prepares a player for the file URI; the clip is then drawn on
            // the same surface the preview used.
            mediaPlayer =  MediaPlayer.create(VideoRecordActivity.this, Uri.parse(videoPath));
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDisplay(surfaceHolder);
            // Restarting on completion makes the review play in a loop until stopPlayRecord or
            // retake.
            mediaPlayer.setOnCompletionListener(mediaPlayer -> {
                mediaPlayer.start();
            });
            mediaPlayer.start();
            setStatus(Status.VIDEO_PLAYING);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void stopPlayRecord(){//停止播放录像的方法
        // Only a playing player is stopped and released; because the completion listener restarts
        // the clip, the player is normally still playing.
        if(mediaPlayer!=null&&mediaPlayer.isPlaying()){//判断mediaPlayer是否存在和正在播放视频
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }
    }

    private void setMode(int mode) {
        // A request for the current mode, or for a disabled mode, leaves everything unchanged.
        if(this.mode==mode)
            return;
        if(mode==0&&!pictureEnable)
            return;
        if(mode==1&&!videoEnable)
            return;
        this.mode = mode;
        // In photo mode the middle label reads photo and the right label offers video; in video
        // mode the left label offers photo and the middle label reads video.
        if(mode==0){
            textLeft.setVisibility(View.GONE);
            textRight.setVisibility(View.VISIBLE);
            textMiddle.setText(getResources().getText(R.string.common_photo));
            pictrueTv=textMiddle;
            videoTv=textRight;
            setStatus(Status.PICTURE_PREVIEW);
        }else{
            textLeft.setVisibility(View.VISIBLE);
            textRight.setVisibility(View.GONE);
            textMiddle.setText(getResources().getString(R.string.file_select_video));
            pictrueTv=textLeft;
            videoTv=textMiddle;
            setStatus(Status.VIDEO_PREVIEW);
        }
    }

    private void initCameraAndPlayer(){
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback(){
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                LogUtils.d("huohuo","surfaceCreated");
                VideoRecordActivity.this.surfaceHolder = surfaceHolder;
                initCamera(cameraInfoIndex, flashMode);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                LogUtils.d("huohuo","surfaceChanged");
                VideoRecordActivity.this.surfaceHolder = surfaceHolder;
                // Reopens the camera when an earlier step released it, then starts the preview;
                // initCamera itself never starts it.
                if(null==camera){
                    initCamera(cameraInfoIndex, flashMode);
                }
                camera.startPreview();
                camera.cancelAutoFocus();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // The progress updates stop here, and the camera is let go while no recording
                // holds it (the screen went to the background); surfaceCreated opens it again.
                // A recording's camera and recorder are released in stopRecord and onDestroy.
                handler.removeCallbacks(handlerRunnable);
                if (!recording) {
                    releaseCamera();
                }
            }
        });
    }

    private void initPreviewSize(){
        // 1920x1080 is kept when the camera reports no sizes.
        previewSize=new int[2];
        previewSize[0]=1920;//默认尺寸
        previewSize[1]=1080;
        List<Camera.Size> previewSizeList = camera.getParameters().getSupportedPreviewSizes();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LogUtils.d("huoshuai","屏幕 : width = " + wm.getDefaultDisplay().getWidth() + ", height = " + wm.getDefaultDisplay().getHeight());
        int diff = Integer.MAX_VALUE;
        for(Camera.Size preSize : previewSizeList){
            LogUtils.d("huoshuai","preSize : width = " + preSize.width + ", height = " + preSize.height );
            // Width is compared with the display height and height with the display width,
            // matching the 90-degree display rotation. Example: on a 1080x2340 display, 1920x1080
            // scores 420 + 0 = 420, and an exact match scores 0 and ends the search.
            int newDiff = Math.abs(preSize.width - wm.getDefaultDisplay().getHeight()) + Math.abs(preSize.height - wm.getDefaultDisplay().getWidth());
            if(newDiff == 0){
                previewSize[0] = preSize.width;
                previewSize[1] = preSize.height;
                break;
            } else if(diff > newDiff){
                previewSize[0] = preSize.width;
                previewSize[1] = preSize.height;
                diff = newDiff;
            }
        }
        LogUtils.d("huoshuai","perfectPreSize : width = " + previewSize[0] + ", height = " + previewSize[1]);
    }
    private  void initCamera(int cameraInfoIndex, String flashMode) {
        // Releases any open camera first, so switching cameras or flash modes reopens it from
        // scratch.
        if(camera!=null){
            camera.release();
            camera=null;
        }
        // Stored so that the surface callbacks and retake reopen the camera with the same camera
        // id and flash mode.
        this.cameraInfoIndex = cameraInfoIndex;
        this.flashMode = flashMode;
        camera = Camera.open(cameraInfoIndex);//打开当前选中的摄像头
        camera.setDisplayOrientation(90);//设置拍照旋转90度
        try {
            camera.setPreviewDisplay(surfaceHolder);//通过surfaceview显示取景画面
            initPreviewSize();
            Camera.Parameters params = camera.getParameters();
            // The picture size reuses the chosen preview size, so saved photos match the preview's
            // proportions.
            params.setPictureSize(previewSize[0], previewSize[1]);
            params.setPictureFormat(ImageFormat.JPEG);
            params.setJpegQuality(100);
            params.setFlashMode(flashMode);
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteTmpFile(){
        // Both files are removed when present; the paths themselves keep their values.
        if(videoPath!=null) {
            File file = new File(videoPath);
            if (file.exists()) {
                file.delete();
            }
        }
        if(pictruePath!=null) {
            File file = new File(pictruePath);
           if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        stopPlayRecord();
        XiaoZhiUtil.startWeakUp(this);
        if(camera!=null) {//相机类资源释放
            camera.release();
            camera = null;
        }
        // A recorder created by startRecord is also released here, which covers leaving the screen
        // during a recording.
        if(mediaRecorder!=null){
            mediaRecorder.release();
        }
        // deleteTmp is still true unless the finish button was pressed, so every other way out
        // cancels the result and removes the files.
        if(deleteTmp) {
            setResult(RESULT_CANCELED);
            deleteTmpFile();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.mProgress://拍照/录像按钮
               if(mode==0){//拍照模块
                   // The flag stays false until saveImage reports back, so repeated taps take only
                   // one picture.
                   if(takePictrueEnable) {
                       takePictrueEnable=false;
                       takePictrue();
                   }
               }else {//录制视频
                   if(recording){
                       stopRecord();
                   }else{
                       startRecord();
                   }
               }
                break;
            case R.id.text_left:
                setMode(0);
                break;
            case R.id.text_right:
                setMode(1);
                break;
            case R.id.switch_camera://切换摄像头
                // Toggles between camera ids 0 and 1 and restarts the preview on the newly opened
                // camera.
                if (cameraInfoIndex ==0){
                    initCamera(1, flashMode);
                }else{
                    initCamera(0, flashMode);
                }
                camera.startPreview();
                break;
            case R.id.flash_mode://切换闪光灯
                // Flash cycles auto → on → off → auto; the icon shows the new mode, and the camera
                // is reopened with it.
                if ("auto".equals(flashMode)){
                    flashModeView.setImageDrawable(getResources().getDrawable(R.drawable.flash_on));
                    initCamera(cameraInfoIndex, "on");
                }else if ("on".equals(flashMode)){
                    flashModeView.setImageDrawable(getResources().getDrawable(R.drawable.flash_off));
                    initCamera(cameraInfoIndex, "off");
                }else if ("off".equals(flashMode)){
                    flashModeView.setImageDrawable(getResources().getDrawable(R.drawable.flash_auto));
                    initCamera(cameraInfoIndex, "auto");
                }
                camera.startPreview();
                break;
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.text_finish:
                // Clearing deleteTmp keeps onDestroy from cancelling this result and deleting the
                // returned file.
                deleteTmp=false;
                releaseCamera();
                Intent intent = new Intent();
                // The result carries "type" ("pictrue" or "video") and "path", both chosen by the
                // current mode.
                intent.putExtra("type", mode==0?"pictrue":"video");
                intent.putExtra("path", mode==0?pictruePath:videoPath);
                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.retake_pic:
                // Retake clears the progress bar, stops playback, deletes the previous file,
                // reopens the camera and returns to this mode's preview state.
                progressBar.setProgress(0);
                stopPlayRecord();
                deleteTmpFile();
                initCamera(cameraInfoIndex, flashMode);
                camera.startPreview();
                setStatus(mode==0?Status.PICTURE_PREVIEW:Status.VIDEO_PREVIEW);

        }
    }
}
