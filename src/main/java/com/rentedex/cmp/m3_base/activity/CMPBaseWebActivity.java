/*
 * Base for screens that show H5 pages in a Cordova web view. It wraps the context in the chosen
 * language, turns the screen as OrientationControl allows, and installs the app's own web-view
 * client. It watches the window's visible height to report when the soft keyboard shows or hides,
 * and handles the page's back and refresh messages. It also manages the voice assistant's floating
 * button. Between onResume and onPause it registers the assistant's receivers, and a lost login
 * sends the user back to the launcher screen.
 */
package com.rentedex.cmp.m3_base.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.webkit.WebView;

import com.rentedex.cmp.engine.MyWebviewCordovaResourceClient;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;
import com.rentedex.cmp.m3_base.utils.LanguageUtil;
import com.rentedex.cmp.m3_base.utils.OrientationControl;
import com.rentedex.cmp.m3_base.xiaozi.receiver.SpeechOffTimeBrodcast;
import com.rentedex.cmp.speech.domain.util.XiaoZhiUtil;
import com.rentedex.cmp.speech.ui.service.SpeechMyServerOpen;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * The app's screens that host H5 pages in a Cordova web view: in the chosen language, full screen when
 * asked, told when the soft keyboard shows, with the app's own web-view client.
 */
public abstract class CMPBaseWebActivity extends CordovaActivity {
    public final String TAG = getClass().getSimpleName();
    /**
     * Becomes true once Cordova's init() has finished. setWebViewReady can change it afterwards.
     */
    private boolean webViewReady;
    /**
     * Starts as true, so swipe-to-close is allowed until a subclass turns it off.
     */
    private boolean swipeAble = true;
    /**
     * The window's visible height at the last layout pass. 0 means nothing has been measured yet,
     * so the first pass never counts as a keyboard change.
     */
    private int lastVisibleHeight;
    private TextView robotButton;
    /**
     * Built with this activity. It is registered only while the screen is resumed.
     */
    private final SpeechOffTimeBrodcast speechOff = new SpeechOffTimeBrodcast(this);
    /**
     * Starts the voice service only when the broadcast carries "weakup" as true. A missing extra
     * counts as false.
     */
    private final BroadcastReceiver weakUp = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("weakup", false)) startService(new Intent(context, SpeechMyServerOpen.class));
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language context must be in place before the base context attaches, so every
        // resource lookup uses the chosen language. Subclasses can override getCmpLanguageContext.
        super.attachBaseContext(getCmpLanguageContext(newBase));
    }

    protected Context getCmpLanguageContext(Context context) {
        return LanguageUtil.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientationByScreen();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        View decor = getWindow().getDecorView();
        // Runs on every layout pass of the window and compares the visible height with the
        // previous pass.
        decor.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            decor.getWindowVisibleDisplayFrame(visible);
            int height = visible.height();
            // A change counts only if it exceeds a quarter of the decor height. For example, with
            // a 2000-pixel decor the threshold is 500. A drop from 1900 to 1100 (800) reports
            // onKeyBoardChange(true, 800). Rising back reports (false, -800), so varChange is
            // negative when the keyboard hides.
            if (lastVisibleHeight != 0 && Math.abs(height - lastVisibleHeight) > decor.getHeight() / 4) {
                onKeyBoardChange(height < lastVisibleHeight, lastVisibleHeight - height);
            }
            // The height is stored on every pass, so each change is measured against the pass just
            // before it, not against a baseline.
            lastVisibleHeight = height;
        });
    }

    @Override
    protected SystemWebViewEngine makeWebViewEngine() {
        SystemWebViewEngine engine = super.makeWebViewEngine();
        // The engine's web view gets the app's own client in place of the default one.
        engine.setWebViewClient(new MyWebviewCordovaResourceClient(engine));
        return engine;
    }

    @Override
    protected void init() {
        super.init();
        // Set only after super.init() has returned.
        webViewReady = true;
    }

    /** The page's back and refresh (the bridge's back and refresh urls). */
    @Override
    public Object onMessage(String id, Object data) {
        // Each of the two handled ids returns true. All other messages go on to the Cordova
        // default.
        if ("h5Back".equals(id)) {
            // Back handling and the reload below touch views, so they are posted to the UI thread
            // rather than run on the calling thread.
            runOnUiThread(this::onBackPressed);
            return true;
        } else if ("h5Refresh".equals(id)) {
            // The engine's view is cast to a WebView to reload the current page.
            runOnUiThread(() -> ((WebView) appView.getView()).reload());
            return true;
        }
        return super.onMessage(id, data);
    }

    public void setWebViewReady(boolean ready) {
        webViewReady = ready;
    }

    protected void setOrientationByScreen() {
        OrientationControl.setOrientationByScreen(this, true);
    }

    /** The soft keyboard showed (true) or hid, changing the visible height by varChange. */
    protected void onKeyBoardChange(boolean isShowKeyBoard, int varChange) {
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Whether a swipe from the edge closes the screen. */
    public void setSwipeAble(boolean swipeAble) {
        this.swipeAble = swipeAble;
    }

    /** The voice assistant's floating button; a tap opens the assistant. */
    public void showRobortButton() {
        // The button is created and added to the decor view only once, at the bottom-right corner.
        // Later calls only make it visible again.
        if (robotButton == null) {
            robotButton = new TextView(this);
            robotButton.setText("小致");
            robotButton.setTextColor(Color.WHITE);
            robotButton.setBackgroundColor(0xFF2176FF);
            robotButton.setPadding(24, 16, 24, 16);
            robotButton.setOnClickListener(v -> startActivity(XiaoZhiUtil.getIntentToSpeech(this)));
            ((ViewGroup) getWindow().getDecorView()).addView(robotButton, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
        }
        robotButton.setVisibility(View.VISIBLE);
    }

    public void hideRobortButton() {
        // Does nothing if the button was never shown.
        if (robotButton != null) robotButton.setVisibility(View.GONE);
    }

    /** While the screen shows, it takes the assistant's show/hide and wake-up broadcasts. */
    @Override
    protected void onResume() {
        super.onResume();
        // The app's own broadcasts; from Android 8 on, a receiver says that other apps may not send them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(speechOff, new IntentFilter(SpeechOffTimeBrodcast.SPEECH_OFF), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(weakUp, new IntentFilter("WEAKUP"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(speechOff, new IntentFilter(SpeechOffTimeBrodcast.SPEECH_OFF));
            registerReceiver(weakUp, new IntentFilter("WEAKUP"));
        }
    }

    @Override
    protected void onPause() {
        // These unregister exactly the two receivers onResume registered, so the two methods must
        // stay paired.
        unregisterReceiver(speechOff);
        unregisterReceiver(weakUp);
        super.onPause();
    }

    public String getTString(int res) {
        return getString(res);
    }

    protected String getScreenShotPageTitle() {
        return String.valueOf(getTitle());
    }

    /** The login was lost: tells the user, then goes back to the launcher screen to log in again. */
    public void showSessionInvalidAlert(CMPDialogEntity dialogEntity) {
        // Any button of the alert dismisses it and relaunches the app's launcher activity.
        CMPDialogUtile.showAlertView(this, dialogEntity, new CMPDialogUtil.DilagOnClickButton() {
            @Override
            public void buttonOnClick(Dialog dialog, int index) {
                dialog.dismiss();
                Intent login = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (login != null) {
                    // NEW_TASK with CLEAR_TASK drops every screen of the current task.
                    // autoLogin=false goes with the launch. If the package has no launch intent,
                    // nothing is started.
                    login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("autoLogin", false);
                    startActivity(login);
                }
            }
        });
    }
}
