/*
 * Sends HTTP GET, POST, form and file-upload requests through OkHttp clients from OkHttpUtil,
 * either blocking (the sync methods) or enqueued, with results going to an
 * ICMPHttpResponseHandler. Each request gets its headers from HeaderUtile.getHander, and calls are
 * added to a shared list so that cancelRequest or cancel(tags) can abort them. For requests aimed
 * at the current server's base URL, the static ignoreTimestamp and a check against the current
 * ServerInfo decide whether a finished result is still delivered. The many overloads fill in
 * defaults (a time-based tag, JSON media type, default headers, timeout -1) and pass them on to a
 * few full methods.
 */
package com.rentedex.cmp.lib_http.utile;

import android.content.Context;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.FileUtils;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_http.OkHttpUtil;
import com.rentedex.cmp.lib_http.entity.CMPProgressListener;
import com.rentedex.cmp.lib_http.entity.CountingFileRequestBody;
import com.rentedex.cmp.lib_http.handler.CMPProgressStringHandler;
import com.rentedex.cmp.lib_http.handler.ICMPHttpResponseHandler;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * All members are static, so the call list and ignore timestamp are shared by every request in the
 * process.
 */
public class OkHttpRequestUtil {

    /**
     * Calls that cancelRequest and cancel(tags) can reach. Soft references let a Call that was
     * never removed still be collected; such entries then return null from get() and the cancel
     * loops skip them. Each access locks on the list itself, because async callbacks remove
     * entries from OkHttp's dispatcher threads while other threads add and cancel.
     */
    private static final ArrayList<SoftReference<Call>> callList = new ArrayList<>();
    /**
     * Wall-clock millis of the last refreshIgnore. Filtered requests that started before it have
     * their results discarded. It is zero until the first refresh, so at first nothing is ignored.
     */
    private static long ignoreTimestamp;

    /**
     * Wraps the call in a new SoftReference. Duplicates are not checked, so adding the same call
     * twice leaves two entries.
     */
    private static void synchronizedAdd(Call call){
        synchronized (callList){
            callList.add(new SoftReference<>(call));
        }
    }

    /**
     * Removes only the first entry whose referent is the identical Call object, compared by
     * reference. Entries whose referent was already cleared never match and stay in the list. If
     * the call is absent, nothing happens.
     */
    private static void synchronizedRemove(Call call){
        synchronized (callList){
            Iterator<SoftReference<Call>> iterator = callList.iterator();
            while (iterator.hasNext()){
                if (iterator.next().get() == call){
                    iterator.remove();
                    break;
                }
            }
        }
    }

    //异步get请求
    public static void getAsync(String url, ICMPHttpResponseHandler handler) {
        // Timeout -1 selects OkHttpUtil's default client. The null header map goes straight to
        // HeaderUtile.getHander, and the tag is generated from the current time.
        getAsync(url, -1, null, handler);
    }

    //异步get请求
    public static void getAsync(String tag, String url, ICMPHttpResponseHandler handler) {
        // Same defaults as the overload above, but with a caller-chosen tag that cancel(tags) can
        // match.
        getAsync(tag, url, -1, null, handler);
    }

    public static Call download(String url, ICMPHttpResponseHandler handler) {
        // Unlike getAsync(url, handler), it passes a fresh empty header map instead of null. It
        // returns the Call so the caller can cancel the download directly.
        return getAsync(url, -1, new HashMap<>(), handler);
    }

    //同步get请求
    public static Response getSync(String url, long timeOut) throws Exception {
        // True only when a server is configured and the URL starts with its base URL. Only such
        // requests are subject to the staleness and current-server checks below.
        boolean grepUrl = ServerInfoManager.getServerInfo() != null && url.startsWith(ServerInfoManager.getServerInfo().getBaseUrl());
        // Any non-negative timeout under 10000 ms is raised to 10000, so both 0 and 3000 become
        // 10000. A negative value such as the -1 default keeps OkHttpUtil's default client.
        if (timeOut > -1 && timeOut < 10000){
            timeOut = 10000;
        }
        OkHttpClient client = timeOut > 0 ? OkHttpUtil.getClient(null, timeOut) : OkHttpUtil.getClient(null);
        Request.Builder builder = new Request.Builder().url(url);
        // Headers start from an empty map, which HeaderUtile.getHander fills for this URL. If it
        // returns null, no headers are added.
        Map<String, String> map = HeaderUtile.getHander(new HashMap<>(), url);
        if (map != null) {
            for (String key : map.keySet()) {
                builder.addHeader(key, map.get(key));
            }
        }
        LogUtils.d("request", () ->"GET: " + url+"\nHeader: "+LogUtils.getFormattedJson(GsonUtil.toJson(map)));
        Call call = client.newCall(builder.build());
        // The call is registered before execute so that cancelRequest can abort it while it
        // blocks. A cancelled call makes execute throw, and the catch below handles that.
        synchronizedAdd(call);
        // Compared with ignoreTimestamp afterwards. If cancelRequest runs at 1000 and this call
        // started at 990, then 990 < 1000 and the result is stale.
        long startTime = System.currentTimeMillis();
        try {
            Response response = call.execute();
            synchronizedRemove(call);
            // The response is refused, and closed, if cancelRequest ran after this request
            // started, or if the active server changed while it was in flight.
            if (grepUrl && (startTime < ignoreTimestamp || !isFromCurServer(url))) {
                response.close();
                throw new NotCurServerException(url);
            }
            return response;
        } catch (Exception e) {
            LogUtils.d(e::toString);
            synchronizedRemove(call);
            // The failure path runs the same staleness test. A stale or foreign-server request
            // throws a bare Exception with no message in place of the original error; any other
            // failure rethrows the original exception.
            if (grepUrl && (startTime < ignoreTimestamp || !isFromCurServer(url))) {
                throw new Exception();
            }
            throw e;
        }
    }

    public static String getSyncString(String url, long timeOut) throws Exception {
        long startTime = System.currentTimeMillis();
        // body().string() reads the whole body into memory and closes the response. A
        // NotCurServerException from getSync passes through unchanged.
        String result = getSync(url, timeOut).body().string();
        LogUtils.i("response", () -> "url = " + url +"\nrequestTime = " + (System.currentTimeMillis() - startTime) + "ms" + "\nresult = "
                + LogUtils.getFormattedJson(result));
        return result;
    }

    //异步get请求
    public static Call getAsync(String url, long timeOut, Map<String, String> header, ICMPHttpResponseHandler callback) {
        // The tag comes from the current millisecond, so two requests made in the same millisecond
        // share a tag.
        return getAsync(System.currentTimeMillis() + "", url, timeOut, header, callback);
    }

    //异步get请求
    public static Call getAsync(String tag, String url, long timeOut, Map<String, String> header, ICMPHttpResponseHandler callback) {
        // The handler's own grepUrl works as an opt-in: it stays true only if it was already true
        // and the URL targets the current base URL. grepResponse and grepFailure read the updated
        // flag later on the callback thread. callback must not be null here.
        callback.grepUrl = callback.grepUrl && ServerInfoManager.getServerInfo() != null && url.startsWith(ServerInfoManager.getServerInfo().getBaseUrl());
        if (timeOut > -1 && timeOut < 10000){
            timeOut = 10000;
        }
        OkHttpClient client = timeOut > 0 ? OkHttpUtil.getClient(null, timeOut) : OkHttpUtil.getClient(null);
        // A null client, like a malformed URL below, is reported synchronously to
        // callback.onFailure with a null Call, and the method then returns null instead of a Call.
        if (client == null) {
            callback.onFailure(null, new Exception("OkHttpClient 为空"));
            return null;
        }
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(url);
        } catch (Exception e) {
            callback.onFailure(null, e);
            return null;
        }
        Map<String, String> map = HeaderUtile.getHander(header, url);
        if (map != null) {
            for (String key : map.keySet()) {
                builder.addHeader(key, map.get(key));
            }
        }
        LogUtils.d("request", () ->"GET: " + url+"\nHeader: "+LogUtils.getFormattedJson(GsonUtil.toJson(map)));
        // cancel(tags) compares its tags with this value using equals.
        builder.tag(tag);
        Call call = client.newCall(builder.build());
        // Only filtered requests are registered. cancelRequest therefore cannot abort an async GET
        // whose handler has grepUrl false or whose URL points elsewhere.
        if (callback.grepUrl){
            synchronizedAdd(call);
        }
        // Set just before enqueue. grepResponse and grepFailure compare it with ignoreTimestamp to
        // decide whether to deliver.
        callback.requestStartTime = System.currentTimeMillis();
        call.enqueue(new Callback() {
            //请求成功后回调此方法
            @Override
            public void onResponse(Call call, Response response) {
                grepResponse(call, response, callback, url);
            }

            //请求失败执行此方法
            @Override
            public void onFailure(Call call, IOException e) {
                grepFailure(call, e, callback, url);
            }

        });

        return call;
    }

    public static String postSyncString(String url, String data) throws Exception {
        // Uses the JSON media type, timeout -1 and HeaderUtile.getDefHander() headers.
        return postSyncString(url, data, -1, "application/json", HeaderUtile.getDefHander());
    }

    public static String postSyncString(String url, long timeOut, String data) throws Exception {
        return postSyncString(url, data, timeOut, "application/json", HeaderUtile.getDefHander());
    }

    public static String postSyncString(String url, String data, long timeOut, String mediaType, Map<String, String> header) throws Exception {
        long startTime = System.currentTimeMillis();
        try {
            // The body is read and closed here. Any failure is logged with its elapsed time and
            // rethrown unchanged.
            String result = postSyncResponse(url, data, timeOut, mediaType, header).body().string();
            LogUtils.i("response", () -> "url = " + url +"\nrequestTime = " + (System.currentTimeMillis() - startTime) + "ms" + "\nresult = "
                    + LogUtils.getFormattedJson(result));
            return result;
        } catch (Exception e) {
            LogUtils.i("response", () -> "url = " + url + "\nerror requestTime = " + (System.currentTimeMillis() - startTime) + "ms");
            throw e;
        }

    }

    public static Response postSyncResponse(String url, String data) throws Exception {
        return postSyncResponse(url, data, -1, "application/json", HeaderUtile.getDefHander());
    }

    public static Response postSyncResponse(String url, String data, long timeOut, String mediaType,
                                            Map<String, String> header) throws Exception {
        // Uses a non-SSL client with needToken true, so the request is filtered when it targets
        // the current server.
        return postSyncResponse(false, url, data, timeOut, mediaType, header, true);
    }

    public static Response postSyncResponse(boolean isSSL, String url, String data, long timeOut, String mediaType, Map<String, String> header, boolean needToken) throws Exception {
        // Passing needToken false exempts this request from the staleness and server checks
        // entirely.
        boolean grepUrl = needToken && ServerInfoManager.getServerInfo() != null && url.startsWith(ServerInfoManager.getServerInfo().getBaseUrl());
        // The floor here is 5000 ms, not the 10000 ms used elsewhere: 2000 becomes 5000, while
        // 8000 stays 8000.
        if (timeOut > -1 && timeOut < 5000){
            timeOut = 5000;
        }
        // Both isSSL and its negation are passed on, and OkHttpUtil picks the client from them.
        OkHttpClient client = timeOut > 0 ? OkHttpUtil.getClient(!isSSL, null, timeOut, isSSL) : OkHttpUtil.getClient(!isSSL, null, isSSL);
        if (client == null) {
            throw new Exception("OkHttpClient 为空");
        }
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(url);
        } catch (Exception e) {
            throw e;
        }
        // A null header falls back to HeaderUtile.getDefHander() before getHander adds the per-URL
        // headers.
        Map<String, String> map = HeaderUtile.getHander(header != null ? header : HeaderUtile.getDefHander(), url);
        if (map != null) {
            for (String key : map.keySet()) {
                builder.addHeader(key, map.get(key));
            }
        }
        // Null data becomes an empty string, so RequestBody.create always gets text. mediaType
        // must not be null, because contains is called on it.
        if (data == null){
            data = "";
        }
        RequestBody body = RequestBody.create(MediaType.parse(mediaType), data);
        // For multipart types the raw body is replaced: data becomes the text value of one form
        // field named "upload_file", and a Content-Type header is added to the request.
        if (mediaType.contains("multipart/form-data")) {
            body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("upload_file", data)
                    .build();
            builder.addHeader("Content-Type", "multipart/form-data");
        }
        // An effectively final copy, needed because data was reassigned and the logging lambda
        // captures it.
        String finalData = data;
        LogUtils.d("request", () ->"POST: " + url+"\n参数:"+LogUtils.getFormattedJson(finalData)+"\nHeader:"+LogUtils.getFormattedJson(GsonUtil.toJson(map)));
        Call call = client.newCall(builder.post(body).build());
        // Sync POST calls are always registered, whatever grepUrl is, so cancelRequest can abort
        // any of them.
        synchronizedAdd(call);
        long startTime = System.currentTimeMillis();
        try {
            Response response = call.execute();
            synchronizedRemove(call);
            LogUtils.i("response", () -> "url = " + url +"\nrequestTime = " + (System.currentTimeMillis() - startTime) + "ms");
            // Same staleness test as getSync: a request that started before the last refresh, or
            // whose server was switched away, has its response closed and raises
            // NotCurServerException.
            if (grepUrl && (startTime < ignoreTimestamp || !isFromCurServer(url))){
                response.close();
                throw new NotCurServerException(url);
            }
            return response;
        } catch (Exception e) {
            LogUtils.i("response", () -> "url = " + url + "\nerror requestTime = " + (System.currentTimeMillis() - startTime) + "ms");
            LogUtils.d(e::toString);
            synchronizedRemove(call);
            // On failure, a stale or foreign-server request throws a bare Exception; any other
            // failure rethrows the original exception.
            if (grepUrl && (startTime < ignoreTimestamp || !isFromCurServer(url))){
                throw new Exception();
            }
            throw e;
        }
    }

    //异步post请求
    public static void postAsync(String tag, String url, String data, ICMPHttpResponseHandler handler) {
        // Uses the JSON media type, default timeout, default headers and needToken true, with a
        // caller-chosen tag.
        postAsync(tag, url, data, -1, "application/json", null, true, handler);
    }

    public static void postAsync(String url, String data, ICMPHttpResponseHandler handler) {
        // This route reaches the overload that accepts a null handler and sets no tag.
        postAsync(url, data, -1, "application/json", null, handler);
    }

    public static void postAsync(String url, String data, int timeOut, ICMPHttpResponseHandler handler) {
        postAsync(url, data, timeOut, "application/json", null, handler);
    }

    public static void postAsync(String tag, String url, String data, int timeOut, ICMPHttpResponseHandler handler) {
        postAsync(tag, url, data, timeOut, true, handler);
    }

    public static void postAsync(boolean isSSL, String url, String data, int timeOut, ICMPHttpResponseHandler handler) {
        // Passes needToken false and a time-based tag. In the full overload, needToken only
        // reaches HeaderUtile.getHander; it does not change grepUrl.
        postAsync(isSSL, System.currentTimeMillis() + "", url, data, timeOut, "application/json", null, false, handler);
    }

    public static void postAsync(String tag, String url, String data, int timeOut, boolean needToken, ICMPHttpResponseHandler handler) {
        postAsync(tag, url, data, timeOut, "application/json", null, needToken, handler);
    }

    /**
     * The only full POST that accepts a null callback; every callback use is guarded. With a null
     * callback the call is still registered for cancellation, and grepResponse just closes its
     * response. No tag is set on this path.
     */
    public static void postAsync(String url, String data, long timeOut, String mediaType, Map<String, String> header, ICMPHttpResponseHandler callback) {
        if (callback != null) {
            callback.grepUrl = callback.grepUrl && ServerInfoManager.getServerInfo() != null && url.startsWith(ServerInfoManager.getServerInfo().getBaseUrl());
        }
        if (timeOut > -1 && timeOut < 10000) {
            timeOut = 10000;
        }
        OkHttpClient client = timeOut > 0 ? OkHttpUtil.getClient(null, timeOut) : OkHttpUtil.getClient(null);
        if (client == null) {
            if (callback != null){
                callback.onFailure(null, new Exception("OkHttpClient 为空"));
            }
            return;
        }
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(url);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(null, e);
            }
            return;
        }
        Map<String, String> map = HeaderUtile.getHander(header != null ? header : HeaderUtile.getDefHander(), url);
        if (map != null) {
            for (String key : map.keySet()) {
                builder.addHeader(key, map.get(key));
            }
        }
        if (data == null){
            data = "";
        }
        RequestBody body = RequestBody.create(MediaType.parse(mediaType), data);
        if (mediaType.contains("multipart/form-data")){
            body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("upload_file", data)
                    .build();
            builder.addHeader("Content-Type", "multipart/form-data");
        }
        String finalData = data;
        LogUtils.d("request", () ->"POST: " + url +"\n参数:" + LogUtils.getFormattedJson(finalData)+"\nHeader:"+LogUtils.getFormattedJson(GsonUtil.toJson(map)));
        Call call = client.newCall(builder.post(body).build());
        // A missing callback counts as filtered here, so the call is still registered for
        // cancelRequest.
        if (callback == null || callback.grepUrl){
            synchronizedAdd(call);
        }
        if (callback != null) {
            callback.requestStartTime = System.currentTimeMillis();
        }
        call.enqueue(new Callback() {
            //请求成功后回调此方法
            @Override
            public void onResponse(Call call, Response response) {
                grepResponse(call, response, callback, url);
            }

            //请求失败执行此方法
            @Override
            public void onFailure(Call call, IOException e) {
                grepFailure(call, e, callback, url);
            }

        });
    }

    //异步post请求
    public static void postAsync(String tag, String url, String data, long timeOut, String mediaType, Map<String, String> header, ICMPHttpResponseHandler handler) {
        // Defaults needToken to true.
        postAsync(tag, url, data, timeOut, mediaType, header, true, handler);
    }

    public static void postAsync(String tag, String url, String data, long timeOut, String mediaType, Map<String, String> header, boolean needToken, ICMPHttpResponseHandler handler) {
        // Defaults isSSL to false.
        postAsync(false, tag, url, data, timeOut, mediaType, header, needToken, handler);
    }

    public static void postAsync(boolean isSSL, String tag, String url, String data, long timeOut, String mediaType, Map<String, String> header, boolean needToken, ICMPHttpResponseHandler callback) {
        // callback must not be null. needToken plays no part in grepUrl here, unlike in
        // postSyncResponse.
        callback.grepUrl = callback.grepUrl && ServerInfoManager.getServerInfo() != null && url.startsWith(ServerInfoManager.getServerInfo().getBaseUrl());
        if (timeOut > -1 && timeOut < 10000) {
            timeOut = 10000;
        }
        OkHttpClient client = timeOut > 0 ? OkHttpUtil.getClient(!isSSL, null, timeOut, isSSL) : OkHttpUtil.getClient(!isSSL, null, isSSL);
        if (client == null) {
            callback.onFailure(null, new Exception("OkHttpClient 为空"));
            return;
        }
        Request.Builder builder = new Request.Builder();
        builder.tag(tag);
        try {
            builder.url(url);
        } catch (Exception e) {
            // A malformed URL is reported with an ErrorCall built from the tag, while a null
            // client above is reported with a null Call. Either way the method returns before
            // anything is enqueued.
            callback.onFailure(new ErrorCall(tag), e);
            return;
        }
        // This getHander overload also receives needToken, which decides the token headers for
        // this request.
        Map<String, String> map = HeaderUtile.getHander(header != null ? header : HeaderUtile.getDefHander(), url, needToken);
        if (map != null) {
            for (String key : map.keySet()) {
                builder.addHeader(key, map.get(key));
            }
        }
        if (data == null){
            data = "";
        }
        Request.Builder requestBody = new Request.Builder();
        RequestBody body = RequestBody.create(MediaType.parse(mediaType), data);
        // For multipart types, data becomes the text value of the single "upload_file" form field
        // instead of the raw body.
        if (mediaType.contains("multipart/form-data")){
            body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("upload_file", data)
                    .build();
            requestBody.addHeader("Content-Type", "multipart/form-data");
        }
        String finalData = data;
        LogUtils.d("request", () ->"POST: " + url +"\n参数:" + LogUtils.getFormattedJson(finalData)+"\nHeader:"+LogUtils.getFormattedJson(GsonUtil.toJson(map)));
        // The tag set before the URL stays on the built request, so cancel(tags) can find it.
        Call call = client.newCall(builder.post(body).build());
        // Only filtered requests are registered for cancelRequest, as in the async GET.
        if (callback.grepUrl){
            synchronizedAdd(call);
        }
        callback.requestStartTime = System.currentTimeMillis();
        call.enqueue(new Callback() {
            //请求成功后回调此方法
            @Override
            public void onResponse(Call call, Response response) {
                grepResponse(call, response, callback, url);
            }

            //请求失败执行此方法
            @Override
            public void onFailure(Call call, IOException e) {
                grepFailure(call, e, callback, url);
            }

        });
    }

    //异步post请求
    public static void postAsync2(String tag, String url, String data, long timeOut, String mediaType, Map<String, String> header, boolean needToken, ICMPHttpResponseHandler handler) {
        // Delegates to the full postAsync with isSSL false.
        postAsync(false, tag, url, data, timeOut, mediaType, header, needToken, handler);
    }

    /**
     * Follows the same steps as the isSSL overload of postAsync: a null client gets a null Call, a
     * malformed URL gets an ErrorCall, and filtered calls are registered before enqueue.
     */
    public static void postAsync2(boolean isSSL, String tag, String url, String data, long timeOut, String mediaType, Map<String, String> header, boolean needToken, ICMPHttpResponseHandler callback) {
        callback.grepUrl = callback.grepUrl && ServerInfoManager.getServerInfo() != null && url.startsWith(ServerInfoManager.getServerInfo().getBaseUrl());
        if (timeOut > -1 && timeOut < 10000) {
            timeOut = 10000;
        }
        OkHttpClient client = timeOut > 0 ? OkHttpUtil.getClient(!isSSL, null, timeOut, isSSL) : OkHttpUtil.getClient(!isSSL, null, isSSL);
        if (client == null) {
            callback.onFailure(null, new Exception("OkHttpClient 为空"));
            return;
        }
        Request.Builder builder = new Request.Builder();
        builder.tag(tag);
        try {
            builder.url(url);
        } catch (Exception e) {
            callback.onFailure(new ErrorCall(tag), e);
            return;
        }
        Map<String, String> map = HeaderUtile.getHander(header != null ? header : HeaderUtile.getDefHander(), url, needToken);
        if (map != null) {
            for (String key : map.keySet()) {
                builder.addHeader(key, map.get(key));
            }
        }
        if (data == null){
            data = "";
        }
        Request.Builder requestBody = new Request.Builder();
        RequestBody body = RequestBody.create(MediaType.parse(mediaType), data);
        // As elsewhere, a multipart type turns data into the value of the "upload_file" form
        // field.
        if (mediaType.contains("multipart/form-data")){
            body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("upload_file", data)
                    .build();
            requestBody.addHeader("Content-Type", "multipart/form-data");
        }
        String finalData = data;
        LogUtils.d("request", () ->"POST: " + url +"\n参数:" + LogUtils.getFormattedJson(finalData)+"\nHeader:"+LogUtils.getFormattedJson(GsonUtil.toJson(map)));
        Call call = client.newCall(builder.post(body).build());
        if (callback.grepUrl){
            synchronizedAdd(call);
        }
        // Stamped just before enqueue for the staleness check in the callbacks.
        callback.requestStartTime = System.currentTimeMillis();
        call.enqueue(new Callback() {
            //请求成功后回调此方法
            @Override
            public void onResponse(Call call, Response response) {
                grepResponse(call, response, callback, url);
            }

            //请求失败执行此方法
            @Override
            public void onFailure(Call call, IOException e) {
                grepFailure(call, e, callback, url);
            }

        });
    }

    //异步post请求,body模式
    public static void postFromBodyAsync(String url, Map<String, String> body, long timeOut, Map<String, String> header, ICMPHttpResponseHandler handler) {
        // The tag is generated from the current millisecond.
        postFromBodyAsync(System.currentTimeMillis() + "", url, body, timeOut, header, handler);
    }

    public static void postFromBodyAsync(String tag, String url, Map<String, String> body, long timeOut, Map<String, String> header, ICMPHttpResponseHandler callback) {
        // callback must not be null. Filtering follows the handler's grepUrl and the current base
        // URL, as in the other async methods.
        callback.grepUrl = callback.grepUrl && ServerInfoManager.getServerInfo() != null && url.startsWith(ServerInfoManager.getServerInfo().getBaseUrl());
        if (timeOut > -1 && timeOut < 10000) {
            timeOut = 10000;
        }
        OkHttpClient client = timeOut > 0 ? OkHttpUtil.getClient(null, timeOut) : OkHttpUtil.getClient(null);
        if (client == null) {
            callback.onFailure(null, new Exception("OkHttpClient 为空"));
            return;
        }
        Request.Builder builder = new Request.Builder();
        builder.tag(tag);
        // The header map is passed to getHander as given, possibly null, with no default-header
        // fallback.
        Map<String, String> map = HeaderUtile.getHander(header, url);
        if (map != null) {
            for (String key : map.keySet()) {
                builder.addHeader(key, map.get(key));
            }
        }
        try {
            builder.url(url);
        } catch (Exception e) {
            callback.onFailure(null, e);
            return;
        }

        // body must not be null. Each entry becomes one URL-encoded form field, in the map's
        // iteration order.
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        for (String key : body.keySet()) {
            bodyBuilder.add(key, body.get(key));
        }

        // Unlike the other methods, this path writes no request log.
        Call call = client.newCall(builder.post(bodyBuilder.build()).build());
        if (callback.grepUrl){
            synchronizedAdd(call);
        }
        callback.requestStartTime = System.currentTimeMillis();
        call.enqueue(new Callback() {
            //请求成功后回调此方法
            @Override
            public void onResponse(Call call, Response response) {
                grepResponse(call, response, callback, url);
            }

            //请求失败执行此方法
            @Override
            public void onFailure(Call call, IOException e) {
                grepFailure(call, e, callback, url);
            }

        });
    }

    public static void uploadFile(String url, File file, CMPProgressStringHandler handler) {
        // The tag is generated from the current millisecond.
        uploadFile(System.currentTimeMillis() + "", url, file, handler);
    }

    public static void uploadFile(String tag, String url, File file, CMPProgressStringHandler handler) {
        // The file's own name is used as the form-data file name.
        uploadFile(tag, url, file, file.getName(), handler);
    }

    public static void uploadFile(String tag, String url, File file, String name, CMPProgressStringHandler callback) {
        uploadFile(tag, url, file, name, null, callback);
    }

    public static void uploadFile(String tag, String url, File file, String name, Map<String, String> header, CMPProgressStringHandler callback) {
        // Forwards every progress update to callback.update and always returns true, so this path
        // never stops the upload through the listener.
        uploadFile(tag, url, file, name, header, callback, new CMPProgressListener() {
            @Override
            public boolean update(long currentBytes, long totalBytes, boolean done) {
                callback.update(currentBytes, totalBytes, done);
                return true;
            }
        });
    }

    /** The upload as a multipart form ("upload_file"); the listener's false stops it. */
    static void uploadFile(String tag, String url, File file, String name, Map<String, String> header, ICMPHttpResponseHandler callback, CMPProgressListener listener) {
        // Uploads use the default client, with no timeout argument or clamping.
        callback.grepUrl = callback.grepUrl && ServerInfoManager.getServerInfo() != null && url.startsWith(ServerInfoManager.getServerInfo().getBaseUrl());
        OkHttpClient client = OkHttpUtil.getClient(null);
        if (client == null) {
            callback.onFailure(null, new IOException("OkHttpClient 为空"));
            return;
        }
        // The part's content type comes from FileUtils.getMimeType on the absolute path, and the
        // listener is given the counting body.
        CountingFileRequestBody body = new CountingFileRequestBody(file, FileUtils.getMimeType(file.getAbsolutePath()), listener);
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("upload_file", name, body)
                .build();
        Request.Builder builder = new Request.Builder();
        builder.tag(tag);
        // A non-null map from the caller is modified: Content-Type is put into it and is still
        // there after return.
        if (header == null) {
            header = new HashMap<>();
        }
        header.put("Content-Type", "multipart/form-data");
        Map<String, String> map = HeaderUtile.getHander(header, url);
        if (map != null) {
            for (String key : map.keySet()) {
                builder.addHeader(key, map.get(key));
            }
        }
        try {
            builder.url(url);
        } catch (Exception e) {
            callback.onFailure(null, e);
            return;
        }
        Call call = client.newCall(builder.post(multipartBody).build());
        if (callback.grepUrl) {
            synchronizedAdd(call);
        }
        callback.requestStartTime = System.currentTimeMillis();
        call.enqueue(new Callback() {
            //请求成功后回调此方法
            @Override
            public void onResponse(Call call, Response response) {
                grepResponse(call, response, callback, url);
            }

            //请求失败执行此方法
            @Override
            public void onFailure(Call call, IOException e) {
                grepFailure(call, e, callback, url);
            }

        });
    }

    /**
     * The timestamp is refreshed before cancelling, so any registered request that completes
     * during or after the loop is already stale. Every live registered call is cancelled, which
     * covers all sync calls and the async ones that passed filtering. Entries are not removed
     * here; each leaves the list when its failure path calls synchronizedRemove.
     */
    public static void cancelRequest() {
        refreshIgnore();
        synchronized (callList) {
            for (SoftReference<Call> call : callList) {
                if (call != null && call.get() != null && !call.get().isCanceled()) {
                    // get() is called again here, so the check above and this call may see
                    // different results if the referent is cleared in between.
                    call.get().cancel();
                }
            }
        }
    }

    /**
     * From now on, filtered requests that started earlier have their results dropped. This is the
     * same rule that cancelRequest relies on.
     */
    public static void refreshIgnore() {
        ignoreTimestamp = System.currentTimeMillis();
    }

    /**
     * Clears the timestamp only when it lies ahead of the current clock. Since it is only ever set
     * to the current time, that happens only if the system clock moved back after a refresh.
     */
    public static void reSetIgnore(){
        if (ignoreTimestamp > System.currentTimeMillis()){
            ignoreTimestamp = 0;
        }
    }

    /**
     * For each live registered call, this looks for a tag equal to the request's tag. On a match
     * it cancels the call if needed and removes that tag from the caller's list, so each tag
     * cancels only the first matching call in list order. Example: tags [a, b] and calls tagged a,
     * a, b cancel the first a and the b; the second a is untouched and the list ends empty. The
     * list must be mutable.
     */
    public static void cancel(ArrayList<String> tags) {
        synchronized (callList) {
            for (SoftReference<Call> call : callList) {
                if (call != null && call.get() != null) {
                    Iterator<String> iterator = tags.iterator();
                    while (iterator.hasNext()) {
                        String tag = iterator.next();
                        if (tag.equals(call.get().request().tag())) {
                            if (!call.get().isCanceled()) {
                                call.get().cancel();
                            }
                            iterator.remove();
                            break;
                        }
                    }
                    // The scan stops once every requested tag has been matched.
                    if (tags.size() == 0) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * A handler gets the response if it opted out of filtering, or if its request started strictly
     * after ignoreTimestamp and the URL still starts with the current base URL. With
     * ignoreTimestamp 1000, a request started at 1000 is dropped and one started at 1001 is
     * delivered. A null handler always gets its response closed. The call is unregistered either
     * way.
     */
    private static void grepResponse(Call call, Response response, ICMPHttpResponseHandler handler, String url){
        if (handler != null && (!handler.grepUrl || handler.requestStartTime > ignoreTimestamp && isFromCurServer(url))) {
            handler.onResponse(response);
        }else {
            // A dropped response is closed so its connection goes back to the pool.
            if (handler != null) LogUtils.d("Greped", "success---"+handler.requestStartTime+"---"+ignoreTimestamp+","+url);
            response.close();
        }
        synchronizedRemove(call);
    }

    /**
     * Uses the same delivery rule as grepResponse. A dropped failure is only logged and the
     * handler is never told; a null handler just means the call is unregistered.
     */
    private static void grepFailure(Call call, Exception e, ICMPHttpResponseHandler handler, String url){
        LogUtils.d(e.toString());
        if (handler != null && (!handler.grepUrl || handler.requestStartTime > ignoreTimestamp && isFromCurServer(url))) {
            handler.onFailure(call, e);
        }else if (handler != null){
            LogUtils.d("Greped", "error---"+handler.requestStartTime+"---"+ignoreTimestamp+","+url);
        }
        synchronizedRemove(call);
    }

    /**
     * Boxed so that null means "not read yet". It is read once from preferences and kept for the
     * life of the process, so later changes to the preference are not seen.
     */
    private static Boolean isDebug;

    /**
     * While the debug preference is true, every URL counts as the current server. Otherwise a URL
     * counts only if server info exists and the URL starts with its base URL. The first call needs
     * the BaseApplication instance to reach preferences.
     */
    private static boolean isFromCurServer(String url){
        if (isDebug == null){
            isDebug = BaseApplication.getInstance().getSharedPreferences("DebugConfig", Context.MODE_PRIVATE).getBoolean("debug", false);
        }
        if (isDebug){
            return true;
        }
        ServerInfo info = ServerInfoManager.getServerInfo();
        return info != null && url.startsWith(info.getBaseUrl());
    }

    /**
     * Thrown by postSyncResponse and getSync when a response is discarded because it is stale or
     * from another server. The message is the URL followed by a fixed suffix.
     */
    public static class NotCurServerException extends Exception{
        NotCurServerException(String url){
            super(url + " request is not by current server site");
        }
    }

}
