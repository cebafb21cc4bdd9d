/*
 * Opens the signature popup through SignaturePlugin.handWriteSignature on a MainActivity and
 * drives it as a user would: touching the board, pressing the bar button, picking a stored
 * signature and typing its password. Each test reads the signed field back from the last
 * JavaScript the page evaluated, through answer(), and checks fieldName, recordID, the width
 * without its fraction, the properties packed into fieldValue and the picture. The @Before step
 * mounts external storage for every test, while each test makes the server current on its own, the
 * pen test setting the build's manufacturer first.
 */
package com.rentedex.cmp.plugins;

import static com.rentedex.cmp.testing.AppTestRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.rentedex.cmp.R;
import com.rentedex.cmp.plugins.signature.utile.SignatureUtils;
import com.rentedex.cmp.testing.AppTestRule;
import com.rentedex.cmp.testing.Screens;
import com.rentedex.cmp.ui.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Properties;

/** The handwritten signature over a page: written with the finger, or a stored signature from the server on a pen device. */
@RunWith(RobolectricTestRunner.class)
public class SignatureTest {
    @Rule public AppTestRule rule = new AppTestRule();

    /**
     * Left open at the end so that a test can add keys before closing the brace; width 200.5px
     * comes back as 200, and currentOrgName comes back as the signer.
     */
    private static final String FIELD = "{\"fieldName\":\"sign1\",\"affairId\":\"a1\",\"fieldValue\":\"\",\"width\":\"200.5px\",\"height\":\"100px\","
            + "\"recordID\":\"r1\",\"summaryID\":\"s1\",\"currentOrgName\":\"张三\"";

    @Before
    public void sdCardIn() {
        // Mounted for every test, so code that checks the storage state sees a card present.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A stroke across the view, as a finger writes. */
    private static void write(View board) {
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 30, 0));
    }

    private static View find(View view, String simpleName) {
        // Views are matched by simple class name, so the test needs no reference to the board's
        // classes.
        return Screens.find(view, v -> v.getClass().getSimpleName().equals(simpleName));
    }

    /** The signed field the page got back. */
    private static JSONObject answer(WebView page, String callbackId) throws Exception {
        // The callback must have succeeded. The substring runs from just after the first "[" of
        // "[[" to the first "]" of the last "]]", so "[[{...}]]" yields the array "[{...}]", whose
        // first object is the field.
        String js = Shadows.shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"" + callbackId + "\",true"));
        return new JSONArray(js.substring(js.indexOf("[[") + 1, js.lastIndexOf("]]") + 1)).getJSONObject(0);
    }

    @Test
    public void fingerSignatureComesBackAsTheFieldsPictureAndValue() throws Exception {
        rule.useServer("3.5.0", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView page = (WebView) main.appView.getView();
        main.appView.getPluginManager().exec("SignaturePlugin", "handWriteSignature", "cbSign", "[" + FIELD + "}]");
        PopupWindow popup = Shadows.shadowOf(rule.app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Pressing the bar button with nothing drawn shows signature_tip_10 instead of answering
        // the page.
        popup.getContentView().findViewById(R.id.tv_bar_btnitem).performClick();
        assertEquals("an empty board is refused", main.getString(R.string.signature_tip_10), ShadowToast.getTextOfLatestToast());

        write(find(popup.getContentView(), "Board"));
        popup.getContentView().findViewById(R.id.tv_bar_btnitem).performClick();
        JSONObject signed = answer(page, "cbSign");
        assertEquals("sign1", signed.getString("fieldName"));
        assertEquals("r1", signed.getString("recordID"));
        assertEquals("200", signed.getString("width"));
        Properties value = SignatureUtils.getProperties(signed.getString("fieldValue"));
        assertEquals("张三", value.getProperty("signer"));
        // picData must decode back to a bitmap.
        assertTrue(SignatureUtils.getBitmapBySourceData(signed.getString("picData")) != null);
        // A successful signature closes the popup.
        assertTrue(!popup.isShowing());
    }

    @Test
    public void penDeviceInsertsAStoredSignatureOnlyWithItsPassword() throws Exception {
        ShadowBuild.setManufacturer("ebensz");
        rule.useServer("3.5.0", "");
        rule.logIn("zhangsan", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView page = (WebView) main.appView.getView();
        main.appView.getPluginManager().exec("SignaturePlugin", "handWriteSignature", "cbStamp", "[" + FIELD
                + ",\"hasSignetures\":true,\"signatureListUrl\":\"" + rule.server.url() + "/rest/signet/list\",\"signaturePicUrl\":\""
                + rule.server.url() + "/rest/signet/picture\"}]");
        View board = Shadows.shadowOf(rule.app).getLatestPopupWindow().getContentView();
        // The list loads in the background, so the button is pressed until a choice dialog
        // appears; that first dialog is dismissed, and the loop below opens it again.
        await(() -> { // the list is in once the button offers it
            board.findViewById(R.id.ll_signature_dzqz).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // A wrong password first, which must bring signature_tip_password_error, then the right
        // one; each round picks the first signature in the list.
        for (String password : new String[]{"0000", "1234"}) {
            board.findViewById(R.id.ll_signature_dzqz).performClick();
            Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) ask.findViewById(R.id.edt_signe_enterpassword)).setText(password);
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (password.equals("0000")) {
                await(() -> main.getString(R.string.signature_tip_password_error).equals(ShadowToast.getTextOfLatestToast()));
            }
        }
        // Done once the picture request has carried the accepted password and a pen layout exists
        // that reports modified data.
        await(() -> rule.server.last("/signet/picture").bodyText().contains("1234") && find(board, "PennableLayout") != null
                && ((com.ebensz.eink.api.PennableLayout) find(board, "PennableLayout")).isDataModified());
        Shadows.shadowOf(rule.app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_bar_btnitem).performClick();
        JSONObject signed = answer(page, "cbStamp");
        assertEquals("true", SignatureUtils.getProperties(signed.getString("fieldValue")).getProperty("stamp"));
        // The stamp's answer keeps the same width rule as the finger signature.
        assertEquals("the field's width, its fraction dropped", "200", signed.getString("width"));
        // clear is answered with success after a signing.
        assertTrue(Screens.pluginCall(main, "SignaturePlugin", "clear", "[]").contains(",true,"));

        // initSignatureData fetches the list without the popup, and its answer includes the stored
        // signature's name.
        String list = Screens.pluginCall(main, "SignaturePlugin", "initSignatureData", "[{\"signatureListUrl\":\"" + rule.server.url() + "/rest/signet/list\"}]");
        assertTrue(list, list.contains(",true,") && list.contains("张三的签章"));
    }
}
