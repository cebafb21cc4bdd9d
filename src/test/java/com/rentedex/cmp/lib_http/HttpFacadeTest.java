/*
 * Drives OkHttpRequestUtil against the MobileOfficeServer that AppTestRule runs, checking what
 * each request carries and what reaches its handler. Before each test, connect points the app at
 * that server, and tests that need a session log in first. Answers arrive through handler
 * callbacks, so each test polls with await until a handler holds a result. The server records
 * every request, and last(path) reads back the headers and body of the latest one whose path ends
 * as given. The failure cases cover an unknown path, a missing service, a refused login, a stopped
 * server, no network and an expired session.
 */
package com.rentedex.cmp.lib_http;

import static com.rentedex.cmp.testing.AppTestRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.lib_http.handler.CMPCheckSuccessStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.handler.CMPProgressStringHandler;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.HandlerCommonErrorUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.testing.AppTestRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import server.MobileOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class HttpFacadeTest {
    @Rule public AppTestRule rule = new AppTestRule();
    /**
     * The server's application URL, set by connect before each test; most request URLs below are
     * built on it.
     */
    private String base;

    /** What a handler was given. */
    static class Answer extends CMPStringHttpResponseHandler {
        volatile String data;
        volatile JSONObject error;

        Answer() {
        }

        /**
         * With the flag set, a 401 answer reaches onError. The no-argument handler leaves a 401 to
         * the common error handling only, as failuresBecomeErrorJson asserts.
         */
        Answer(boolean error401) {
            super(true, error401);
        }

        /**
         * The condition await polls: it turns true once either callback has stored a result.
         */
        boolean done() {
            return data != null || error != null;
        }

        @Override public void onSuccess(String data) { this.data = data; }
        @Override public void onError(JSONObject error) { this.error = error; }
    }

    @Before
    public void connect() {
        // Registers the test server as the current server with version 3.5.0 and keeps its
        // application URL.
        base = rule.useServer("3.5.0", "").getServerurlForRentedex();
    }

    private void logIn() throws Exception {
        rule.logIn("zhangsan", "123456");
    }

    @Test
    public void requestsCarryTheSessionHeadersAndAnswersReachTheHandler() throws Exception {
        logIn();
        Answer post = new Answer();
        // The JSON body must reach the server unchanged, which bodyText checks below.
        OkHttpRequestUtil.postAsync(base + "/rest/m3/common/applog", "{\"actionId\":5501}", post);
        await(post::done);
        assertEquals(200, new JSONObject(post.data).getInt("code"));
        MobileOfficeServer.Recorded sent = rule.server.last("/rest/m3/common/applog");
        assertEquals("{\"actionId\":5501}", sent.bodyText());
        assertTrue(sent.header("user-agent").startsWith("rentedex-m3/"));
        // The token and session ID sent must match the session that logIn stored in CookieManager.
        assertEquals(CookieManager.getSession().getToken(), sent.header("ltoken"));
        assertTrue(sent.header("cookie").startsWith("JSESSIONID=" + CookieManager.getSession().getJsessionId()));
        assertEquals("http", sent.header("accessm3-scheme"));
        assertNotNull(sent.header("accept-language"));

        Answer get = new Answer();
        // Built from the server's root URL rather than base, so the application segment is written
        // out in the path.
        OkHttpRequestUtil.getAsync(rule.server.url() + "/rentedex/rest/m3/appManager/download/52", get);
        await(get::done);
        assertEquals("GET", rule.server.last("/download/52").method);

        Answer form = new Answer();
        Map<String, String> fields = new HashMap<>();
        fields.put("message", "screen shot");
        // Form fields are URL-encoded, with a space sent as %20 rather than +, as the assertion on
        // the recorded body shows.
        OkHttpRequestUtil.postFromBodyAsync(base + "/rest/m3/common/applog", fields, -1, null, form);
        await(form::done);
        assertEquals("message=screen%20shot", rule.server.last("/applog").bodyText());
    }

    @Test
    public void uploadReportsProgressAndTheFileComesBack() throws Exception {
        logIn();
        File file = new File(rule.app.getCacheDir(), "report.txt");
        Files.write(file.toPath(), "quarterly report".getBytes(StandardCharsets.UTF_8));
        AtomicLong progress = new AtomicLong();
        // A one-element array, so that the anonymous handler can hand its result back to the test.
        String[] result = new String[1];
        OkHttpRequestUtil.uploadFile(base + "/rest/attachment", file, new CMPProgressStringHandler() {
            // The last bytesRead reported must equal the file's size, which shows that progress
            // runs up to the whole upload.
            @Override public void update(long bytesRead, long contentLength, boolean done) { progress.set(bytesRead); }
            @Override public void onSuccess(String data) { result[0] = data; }
            @Override public void onError(JSONObject error) { result[0] = error.toString(); }
        });
        await(() -> result[0] != null);
        assertEquals(file.length(), progress.get());
        // The upload answer lists the stored attachment under atts. The first entry's fileUrl
        // serves as the ID for downloading the content back synchronously.
        String id = new JSONObject(result[0]).getJSONArray("atts").getJSONObject(0).getString("fileUrl");
        assertEquals("quarterly report", OkHttpRequestUtil.getSyncString(base + "/rest/attachment/file/" + id, -1));
    }

    @Test
    public void cancelledRequestsAnswerNobody() throws Exception {
        logIn();
        Answer late = new Answer();
        OkHttpRequestUtil.postAsync(base + "/rest/m3/common/applog", "{}", late);
        // Cancels the request that is still running, so neither callback of late may run.
        OkHttpRequestUtil.cancelRequest();
        // Gives a late callback time to arrive before the assertions. The next request then shows
        // that the client still works after a cancel.
        Thread.sleep(300);
        Answer next = new Answer();
        OkHttpRequestUtil.postAsync(base + "/rest/m3/common/applog", "{}", next);
        await(next::done);
        assertNull(late.data);
        assertNull(late.error);
    }

    @Test
    public void failuresBecomeErrorJson() throws Exception {
        // Clears the cached common error, so the await below waits for this request's error and
        // not for one left by an earlier test.
        HandlerCommonErrorUtile.clearCachedErrorInfo();
        Answer unknown = new Answer();
        // Sent before logIn, so without a session the server answers 401.
        OkHttpRequestUtil.postAsync(base + "/nothing/here", "{}", unknown);
        await(() -> HandlerCommonErrorUtile.getCachedErrorInfo() != null);
        assertEquals(401, HandlerCommonErrorUtile.getCachedErrorInfo().getInt("code"));
        assertNull("a 401 goes to the common error handling only", unknown.error);

        logIn();
        Answer missing = new Answer();
        OkHttpRequestUtil.postAsync(base + "/rest/no/service", "{}", missing);
        await(missing::done);
        // An unknown service under a valid session reaches onError as 404, together with the
        // server's message.
        assertEquals(404, missing.error.getInt("code"));
        assertTrue(missing.error.getString("message").startsWith("no such service"));

        Answer[] refused = new Answer[1];
        // Both callbacks build an Answer, so await can tell that some answer arrived, and the
        // assertion can check which one.
        CMPCheckSuccessStringHttpResponseHandler check = new CMPCheckSuccessStringHttpResponseHandler(true, true) {
            @Override public void onSuccess(String data) { refused[0] = new Answer(); refused[0].data = data; }
            @Override public void onError(JSONObject error) { refused[0] = new Answer(); refused[0].error = error; }
        };
        OkHttpRequestUtil.postAsync("", base + "/api/verification/login", "{\"name\":\"zhangsan\",\"password\":\"bad\"}",
                30000L, "application/json", null, false, check);
        await(() -> refused[0] != null);
        // The refused login arrives through onError with the server's message, read with
        // optString, which avoids an exception if the key is missing.
        assertEquals("用户名或密码错误", refused[0].error.optString("message"));

        rule.server.stop();
        Answer down = new Answer();
        OkHttpRequestUtil.postAsync(base + "/rest/m3/common/applog", "{}", down);
        await(down::done);
        // A stopped server gives -1001.
        assertEquals(-1001, down.error.getInt("code"));

        ConnectivityManager cm = (ConnectivityManager) rule.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network gives -1009, a different code from the -1001 of an
        // unreachable server.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        Answer offline = new Answer();
        OkHttpRequestUtil.postAsync(base + "/rest/m3/common/applog", "{}", offline);
        await(offline::done);
        assertEquals(-1009, offline.error.getInt("code"));
    }

    @Test
    public void unauthorizedAnswerClearsTheSession() throws Exception {
        logIn();
        SessionInfo stale = CookieManager.getSession();
        // With the token and session ID replaced, the server rejects the next request with 401.
        stale.setToken("expired");
        stale.setJsessionId("gone");
        CookieManager.setSession(stale);
        Answer answer = new Answer(true);
        OkHttpRequestUtil.postAsync(base + "/rest/m3/common/applog", "{}", answer);
        await(answer::done);
        assertEquals(401, answer.error.getInt("code"));
        // Besides reaching onError, the 401 clears the stored session, so getSession returns null.
        assertNull(CookieManager.getSession());
    }
}
