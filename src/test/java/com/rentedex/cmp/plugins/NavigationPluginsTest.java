/*
 * Tests page navigation by calling plugins the way a page does, through the _cordovaNative object
 * that is registered on each WebView. bridge reaches that object through reflection. call makes an
 * asynchronous exec under a fresh callback id and reads the answer back from the last JavaScript
 * evaluated in the page. sync calls execSync on NavigationBridge and returns its string. The tests
 * cover pushing and popping on a phone along with title-bar styling, serving an app page from disk
 * together with jsbridge URLs, and the detail area on a pad.
 */
package com.rentedex.cmp.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentedex.cmp.testing.AppTestRule;
import com.rentedex.cmp.testing.Screens;
import com.rentedex.cmp.ui.StackWebViewActivity;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.PadMainActivity;
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Page navigation through the Cordova plugin and the cmp.jsbridge bridge, called as pages call them (_cordovaNative). */
@RunWith(RobolectricTestRunner.class)
public class NavigationPluginsTest {
    @Rule public AppTestRule rule = new AppTestRule();
    /**
     * JUnit makes a new instance for each test, so callback ids restart at cb1 in every test.
     */
    private int calls;

    private static WebView webView(View view) {
        return (WebView) Screens.find(view, v -> v instanceof WebView);
    }

    private static Object bridge(WebView page, String method, String... args) throws Exception {
        Object exec = Shadows.shadowOf(page).getJavascriptInterface("_cordovaNative");
        // Four arguments select exec(service, action, callbackId, args) and three select
        // execSync(bridge, action, data); setAccessible lets invoke reach the method regardless of
        // the interface class's visibility.
        Method call = exec.getClass().getMethod(method, args.length == 4 ? new Class<?>[]{String.class, String.class, String.class, String.class}
                : new Class<?>[]{String.class, String.class, String.class});
        call.setAccessible(true);
        return call.invoke(exec, (Object[]) args);
    }

    /** An async call; the answer handed back to the page. */
    private String call(WebView page, String service, String action, String args) throws Exception {
        String callbackId = "cb" + (++calls);
        bridge(page, "exec", service, action, callbackId, args);
        // The answer is read right after exec returns, so this expects it to be delivered during
        // the call; the assertion makes sure the script belongs to this callback and not to an
        // earlier one.
        String js = Shadows.shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"" + callbackId + "\""));
        return js;
    }

    private static String sync(WebView page, String action, String data) throws Exception {
        return (String) bridge(page, "execSync", "NavigationBridge", action, data);
    }

    /**
     * The fragment at the index must be a FragmentWeb, or the cast throws.
     */
    private static FragmentWeb page(FragmentActivity screen, int index) {
        Fragment fragment = screen.getSupportFragmentManager().getFragments().get(index);
        return (FragmentWeb) fragment;
    }

    @Test
    public void pushedPageGetsItsParamsTitleBarAndGoesBackWithParams() throws Exception {
        MainActivity main = Screens.logInToMain(rule).get();
        WebView home = (WebView) main.appView.getView();
        // The answer array holds 0 when the page is not in a pad's detail area.
        assertTrue("a phone has no detail area", call(home, "CMPNavigationPlugin", "isInDetailPad", "[]").contains(",[0],"));
        // The param is a JSON string inside the JSON argument, and getParams later returns it
        // parsed, as {"id":7}.
        String answer = call(home, "CMPNavigationPlugin", "pushPage",
                "[{\"url\":\"http://52.m3.cmp/list.html\",\"param\":\"{\\\"id\\\":7}\",\"options\":{\"useNativebanner\":true}}]");
        assertTrue(answer, answer.contains(",true,"));
        Intent pushed = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(StackWebViewActivity.class.getName(), pushed.getComponent().getClassName());

        // Building the pushed intent shows that the list page loads in the stack's first fragment.
        StackWebViewActivity stack = Robolectric.buildActivity(StackWebViewActivity.class, pushed).setup().get();
        FragmentWeb list = page(stack, 0);
        WebView web = webView(list.getView());
        assertEquals("http://52.m3.cmp/list.html", Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals("{\"success\":true,\"data\":{\"id\":7}}", sync(web, "getParams", "{}"));

        call(web, "CMPNavigationPlugin", "setTitle", "[{\"title\":\"公告\"}]");
        call(web, "CMPNavigationPlugin", "addRightButton", "[{\"title\":\"保存\"}]");
        assertEquals("公告", list.titledLL.getTitleTv().getText().toString());
        assertEquals(View.VISIBLE, list.titledLL.getRightDefaultTv().getVisibility());
        assertEquals("保存", list.titledLL.getRightDefaultTv().getText().toString());
        call(web, "CMPNavigationPlugin", "setBackButtonStyle", "[{\"type\":\"1\"}]");
        // Back-button style type 1 sets a color filter on the back icon.
        assertTrue(list.titledLL.getBackIv().getColorFilter() != null);
        call(web, "CMPNavigationPlugin", "setCloseButtonHidden", "[{\"hidden\":\"false\"}]");
        assertEquals(View.VISIBLE, list.titledLL.getCloseTv().getVisibility());
        call(web, "CMPNavigationPlugin", "addLeftButton", "[{\"title\":\"列表\"}]");
        call(web, "CMPNavigationPlugin", "activeLeftButton", "[1]");
        // Once an added left button is activated with index 1, the back text is empty.
        assertEquals("", list.titledLL.getBackTv().getText().toString());
        call(web, "CMPNavigationPlugin", "setNavigationBarGlobalStyle", "[{\"backgroundColor\":\"#1F85EC\",\"titleColor\":\"#FFFFFF\"}]");
        // "#1F85EC" is parsed as opaque, giving 0xFF1F85EC.
        assertEquals(0xFF1F85EC, ((ColorDrawable) list.titledLL.getTitleBar().getBackground()).getColor());
        assertEquals(Color.WHITE, list.titledLL.getTitleTv().getCurrentTextColor());
        // "#12" is not a valid color, so the answer carries false.
        answer = call(web, "CMPNavigationPlugin", "setNavigationBarGlobalStyle", "[{\"backgroundColor\":\"#12\"}]");
        assertTrue("a plugin's fault is the page's error " + answer, answer.contains(",false,"));
        call(web, "CMPNavigationPlugin", "setNavigationBarHidden", "[1]");
        assertEquals(View.GONE, list.titledLL.getTitleBar().getVisibility());

        // A path starting with "/" resolves against the current host 52.m3.cmp and loads in the
        // same WebView, with webviewId set to the WebView's tag; a plain string param comes back
        // as a string.
        answer = call(web, "NavigationBridge", "pushPage", "{\"url\":\"/detail.html\",\"param\":\"second\",\"options\":{}}");
        assertTrue(answer, answer.contains(",true,"));
        String tag = web.getTag().toString();
        assertEquals("http://52.m3.cmp/detail.html?webviewId=" + tag, Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals("{\"success\":true,\"data\":\"second\"}", sync(web, "getParams", "{}"));
        answer = call(web, "NavigationBridge", "pushPage", "{\"url\":\"#list\",\"options\":{}}");
        assertTrue("a route alone is no page " + answer, answer.contains(",false,"));

        // backIndex 1 reloads list.html in the same WebView, and the param is offered to
        // getBackParams as parsed JSON.
        answer = call(web, "NavigationBridge", "popPage", "{\"backIndex\":1,\"param\":\"{\\\"saved\\\":true}\",\"options\":{}}");
        assertTrue(answer, answer.contains(",true,"));
        assertEquals("http://52.m3.cmp/list.html", Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals("{\"success\":true,\"data\":{\"saved\":true}}", sync(web, "getBackParams", ""));

        // Popping from the first page finishes the activity and puts the param in the result
        // intent's "param" extra.
        call(web, "NavigationBridge", "popPage", "{\"backIndex\":1,\"param\":\"done\",\"options\":{}}");
        assertTrue(stack.isFinishing());
        assertEquals("done", Shadows.shadowOf(stack).getResultIntent().getStringExtra("param"));

        answer = call(web, "NavigationBridge", "popPage", "{\"backIndex\":1}");
        assertTrue("no options is 30002 " + answer, answer.contains("30002"));
    }

    @Test
    public void appPageIsServedFromDiskAndTheBridgeBackAndRefreshReachTheHost() throws Exception {
        // A page stored under files/h5/52 is what the WebView client serves for host 52.m3.cmp.
        File page = new File(rule.app.getFilesDir(), "h5/52/index.html");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "<html>home</html>".getBytes(StandardCharsets.UTF_8));
        rule.useServer("3.5.0", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView home = (WebView) main.appView.getView();
        WebViewClient client = Shadows.shadowOf(home).getWebViewClient();
        WebResourceResponse served = client.shouldInterceptRequest(home, "http://52.m3.cmp/index.html");
        assertEquals("text/html", served.getMimeType());
        assertEquals("<html>home</html>", new String(served.getData().readAllBytes(), StandardCharsets.UTF_8));

        // The stack screen takes its first page from the "url" extra.
        Intent pushed = new Intent().putExtra("url", "http://52.m3.cmp/index.html");
        StackWebViewActivity stack = Robolectric.buildActivity(StackWebViewActivity.class, pushed).setup().get();
        WebView web = webView(page(stack, 0).getView());
        // The push leaves history behind, so the back URL below has a page to return to.
        call(web, "NavigationBridge", "pushPage", "{\"url\":\"/second.html\",\"options\":{}}");
        WebViewClient stackClient = Shadows.shadowOf(web).getWebViewClient();
        // jsbridge URLs carrying CoreBridge actions are consumed, since shouldOverrideUrlLoading
        // returns true: refresh reloads once, and back returns to index.html.
        assertTrue(stackClient.shouldOverrideUrlLoading(web, "jsbridge://cmp?isSync=true&bridge='CoreBridge'&action='refresh'"));
        assertEquals(1, Shadows.shadowOf(web).getReloadInvocations());
        assertTrue(stackClient.shouldOverrideUrlLoading(web, "jsbridge://cmp?isSync=true&bridge='CoreBridge'&action='back'"));
        assertEquals("http://52.m3.cmp/index.html", Shadows.shadowOf(web).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void padPushesIntoTheDetailAreaWhichTellsAndClearsItself() throws Exception {
        rule.useServer("3.5.0", "");
        PadMainActivity pad = Robolectric.buildActivity(PadMainActivity.class).setup().get();
        WebView home = (WebView) pad.appView.getView();
        // isDetailEmpty answers 1 while the detail area holds no page and 0 once a page is pushed
        // with pushInDetailPad.
        assertTrue(call(home, "CMPNavigationPlugin", "isDetailEmpty", "[]").contains(",[1],"));
        call(home, "CMPNavigationPlugin", "pushPage", "[{\"url\":\"http://52.m3.cmp/a.html\",\"options\":{\"pushInDetailPad\":true}}]");
        assertTrue(call(home, "CMPNavigationPlugin", "isDetailEmpty", "[]").contains(",[0],"));
        assertTrue("the home is the list area", call(home, "CMPNavigationPlugin", "isInDetailPad", "[]").contains(",[0],"));
        // On the home WebView the plugin answers 0 to the same question, while NavigationBridge
        // answers 2.
        assertTrue("the bridge needs a fragment", call(home, "NavigationBridge", "isInDetailPad", "").contains(",[2],"));

        // The page pushed into the detail area is the pad screen's first fragment.
        WebView detail = webView(page(pad, 0).getView());
        assertTrue(call(detail, "NavigationBridge", "isInDetailPad", "").contains(",[1],"));
        // Full-screen mode set from the detail page hides the home WebView.
        call(detail, "CMPNavigationPlugin", "switchFullScreenMode", "[{\"fullScreen\":1}]");
        assertTrue(call(home, "CMPNavigationPlugin", "isFullScreenMode", "[]").contains(",[1],"));
        assertEquals(View.GONE, home.getVisibility());

        // Sent through bridge directly because its answer is not checked; afterwards the detail
        // area reports itself empty again.
        bridge(detail, "exec", "NavigationBridge", "webviewDestroy", "cbDestroy", "");
        assertTrue("the page left the detail area, the screen stays", !pad.isFinishing());
        assertTrue(call(home, "CMPNavigationPlugin", "isDetailEmpty", "[]").contains(",[1],"));
    }
}
