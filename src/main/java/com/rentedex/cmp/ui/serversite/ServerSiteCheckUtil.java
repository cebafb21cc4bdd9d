/*
 * Checks whether one or more server addresses answer an environment-check endpoint, and turns the
 * first valid answer into a server record. verifyServer installs a parsing callback in Params and
 * then calls verifyServerInUse, which posts to every address at once. The first success goes to
 * that callback, and an error is passed on only after every address has failed. The callback
 * parses the reply with getServerBeanFromResult, merges it with stored records through
 * getUpdateServerInfo, and applies duplicate rules that depend on how the server is being added.
 * It then reports through Params.verifyResult; Params carries both the input and the callbacks
 * through the whole chain.
 */
package com.rentedex.cmp.ui.serversite;

import android.content.Context;
import android.text.TextUtils;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseRequestIdHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.AssociatedAccountManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.utils.LanguageUtil;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerSiteCheckUtil {
    /**
     * Final outcome of verifyServer. onSuccess gets null when the record was already saved through
     * ServerInfoManager on the way, and gets the built realm object otherwise.
     */
    public interface VerifyResult {
        void onSuccess(ServerInfoRealmObject serverInfo);

        void onError(int errCode, String msg);
    }

    /**
     * Outcome of the network check: onUse gets the URL that answered and its raw body, and onError
     * comes only after all URLs failed.
     */
    public interface VerifyInUseResult {
        void onUse(String url, String result);

        void onError(int errCode, String msg);
    }

    public static class Params {
        /**
         * Base addresses to try; spaces are stripped from each, and the check path is appended
         * according to contextPath.
         */
        public String[] urls;
        public String hint = "";
        /**
         * A non-blank key with addType manual marks an edit; the record under this key is deleted
         * once no duplicate rule has refused the save.
         */
        public String updateServerKey = "";  // 用于编辑，之前的key值
        /**
         * Selects the duplicate rules applied in verifyServer; expected to be one of the TYPE_
         * constants below.
         */
        public String addType = TYPE_MANUAL;
        /**
         * Left at /rentedex, the mobile_portal check path is posted first; any other value goes
         * straight into the appManager check path.
         */
        public String contextPath = "/rentedex";
        public VerifyResult verifyResult;
        public Context context;
        public boolean presetSwitchIfExists;//服务器已存在时直接保存并返回成功
        /**
         * verifyServer overwrites this with its own parsing callback, so a caller's value is
         * replaced on that path; callers of verifyServerInUse alone must set it.
         */
        public VerifyInUseResult verifyInUseResult;
    }

    public static final String TYPE_FROMASSACCOUNT = "fromAssAccount";
    public static final String TYPE_FROMCLOUD = "fromCloud";
    public static final String TYPE_MANUAL = "manual";

    /**
     * Reported when the server is already present and may not be added again this way.
     */
    public static final int ERROR_ADDED = -997;
    /**
     * Reported when the reply or URL cannot be parsed, and used as the default code for network
     * failures.
     */
    public static final int ERROR_ANALYSIS = -998;

    //校验服务器并生成数据持久化的实体对象
    public static void verifyServer(final Params params) {
        if (!TextUtils.isEmpty(params.hint)) {
            // Line breaks are removed from the label before it is written into the server JSON.
            params.hint = params.hint.replaceAll("\\n|\\r", "");
        }
        params.verifyInUseResult = new VerifyInUseResult() {
            @Override
            public void onUse(String url, String result) {
                LanguageUtil.clear();
                if (TextUtils.isEmpty(result)) {
                    params.verifyResult.onError(ERROR_ANALYSIS, params.context.getString(R.string.server_url_error));
                    return;
                }
                // The URL that answered is parsed again to get the scheme, host and port for the
                // record.
                HttpUrl httpUrl = HttpUrl.parse(url);
                if (httpUrl == null) {
                    params.verifyResult.onError(ERROR_ANALYSIS, params.context.getString(R.string.server_url_error));
                    return;
                }
                String host = httpUrl.host();
                // A host containing a colon is an IPv6 literal, so ::1 becomes [::1] and can be
                // joined with the port in URL form.
                if (host.contains(":")) {//支持iPv6
                    host = "[" + host + "]";
                }
                // HttpUrl reports the scheme's default port when none was given, e.g. 443 for
                // https, so this is never empty.
                String port = httpUrl.port() + "";
                String model = httpUrl.scheme();
                ServerInfo serverBean = getServerBeanFromResult(model, host, port, params.hint, result);
                if (serverBean == null) {
                    params.verifyResult.onError(ERROR_ANALYSIS, params.context.getString(R.string.server_url_error));
                    return;
                }
                //更新数据，存在serverInfo取serverInfo的旧数据做更新，其他重新添加
                ServerInfo storedServerInfo = ServerInfoManager.getServerInfo(serverBean.getpKey());
                // The stored hint is replaced first because getUpdateServerInfo copies the old
                // record's hint onto the new one; without this the newly entered hint would be
                // lost.
                if (storedServerInfo != null) {
                    storedServerInfo.setHint(serverBean.getHint());
                }
                //结合旧数据生成待保存的数据
                ServerInfo oldServerInfo = getUpdateServerInfo(storedServerInfo, serverBean);
                // This realm object is what onSuccess finally returns; its JSON is rewritten below
                // from whichever record the rules settle on.
                ServerInfoRealmObject serverInfoRealmObject = oldServerInfo.getRealmObj();
                // 遍历区分手动添加和三方账号添加，进行还原操作或更新
                boolean matched = false;
                // First pass over stored records, matching by serverID. It can end the whole check
                // early, either by saving and reporting success with null or by reporting
                // ERROR_ADDED.
                for (ServerInfo serverInfo : ServerInfoManager.getServerInfoList()) {
                    boolean isSame = serverInfo.getServerID().equals(oldServerInfo.getServerID());
                    if (isSame) {
                        // Keeps a language tag already set for this server when the new data has
                        // none.
                        if (!StringUtils.isEmpty(serverInfo.getLanguageTag()) && StringUtils.isEmpty(oldServerInfo.getLanguageTag())) {
                            oldServerInfo.setLanguageTag(serverInfo.getLanguageTag());
                        }
                        // With presetSwitchIfExists set, any serverID match is merged, saved and
                        // reported as success before the type rules are looked at.
                        if (params.presetSwitchIfExists) {
                            ServerInfoManager.setServerInfo(getUpdateServerInfo(serverInfo, oldServerInfo));
                            params.verifyResult.onSuccess(null);
                            return;
                        }
                        // An associated-account add that is not an edit is refused on any serverID
                        // match; the message depends on whether the stored record came from an
                        // associated account.
                        if (TYPE_FROMASSACCOUNT.equals(params.addType) && StringUtils.isEmpty(params.updateServerKey)) {//三方账号添加，查重
                            if (serverInfo.isFromAssAccount()) {
                                String tip = params.context.getString(R.string.server_added_hint);
                                params.verifyResult.onError(ERROR_ADDED, tip);
                            } else {
                                String tip = params.context.getString(R.string.already_added_hint);
                                params.verifyResult.onError(ERROR_ADDED, tip);
                            }
                            return;
                        } else if (TYPE_MANUAL.equals(params.addType)) { // 手动添加，查重
                            // A manual add, edit or not, is refused only when the stored match
                            // came from an associated account. A cloud record at the same address
                            // and version is updated and reported instead. Any other match falls
                            // through to the second pass.
                            if (serverInfo.isFromAssAccount()) {
                                String tip = params.context.getString(R.string.server_added_hint);
                                params.verifyResult.onError(ERROR_ADDED, tip);
                                return;
                            } else if (serverInfo.isFromCloud() && serverInfo.getServerurl().equals(ServerInfoManager.getServerUrl(model, host, port, serverInfo.getServerVersion()))) {
                                //serverID一致时根据地址和版本判断
                                ServerInfoManager.setServerInfo(getUpdateServerInfo(serverInfo, oldServerInfo));
                                params.verifyResult.onSuccess(null);
                                return;
                            }
                        }
                    }
                }
                // For an edit, the record under the old key is removed only now, after the
                // duplicate checks that could still have refused the change.
                if (TYPE_MANUAL.equals(params.addType) && !StringUtils.isBlank(params.updateServerKey)) { // 编辑，无重复，删除之前旧key，添加新的
                    ServerInfoManager.deleteServerInfo(params.updateServerKey);
                }
                // 分析实体bean，如果该数据存在则结合数据更新
                ServerInfo bean = oldServerInfo;
                // 如果是三方账号添加，不交互云端服务器列表
                if (TYPE_FROMASSACCOUNT.equals(params.addType)) {
                    // Associated-account adds skip the second pass and save nothing here; only the
                    // JSON in the returned object is updated.
                    bean.setFromAssAccount(true); // 三方账号起效
                    serverInfoRealmObject.setJsonString(GsonUtil.toJson(bean));
                } else if (TYPE_FROMCLOUD.equals(params.addType) ||
                        TYPE_MANUAL.equals(params.addType)) {
                    // 结合数据库查重更新
                    for (ServerInfo serverInfo : ServerInfoManager.getServerInfoList()) {
                        // Second pass, matching by address: the first stored record with the same
                        // server URL decides the result. With the same key the stored record is
                        // used as it is; with a different key the new data is merged with it, the
                        // old key is deleted and linked accounts move to the new key.
                        if (serverInfo.getServerurl().equals(bean.getServerurl())) { // 如果服务器地址相同  则直接覆盖使用或更新
                            if (bean.getpKey().equals(serverInfo.getpKey())) {
                                bean = serverInfo;
                            } else {//key不同时合并数据并迁移关联账号到新key
                                String oldKey = serverInfo.getpKey();
                                bean = getUpdateServerInfo(serverInfo, bean);
                                ServerInfoManager.deleteServerInfo(oldKey);
                                AssociatedAccountManager.updateAssociatedAccountOfServerKeyToNewKey(oldKey, bean.getpKey());
                            }
                            matched = true;
                            break;
                        } else if (serverInfo.getServerID().equals(bean.getServerID())) {
                            //地址不同但serverID相同，且已由三方账号添加
                            if (serverInfo.isFromAssAccount()) {
                                // A stored record at another address with the same serverID passes
                                // on the associated-account flag, and the search stops.
                                bean.setFromAssAccount(true);
                                matched = true;
                                break;
                            }
                        }
                    }
                    // Only manual adds are saved here; cloud adds are just returned, and are
                    // flagged fromCloud when no stored record matched.
                    if (TYPE_MANUAL.equals(params.addType)) { //手动新增
                        ServerInfoManager.setServerInfo(bean); //新增或更新服务器
                    } else if (!matched) { //未匹配到已有服务器时设置fromCloud为true
                        bean.setFromCloud(true);
                    }
                    // The returned realm object now carries the JSON of the chosen record, which
                    // may be a stored one rather than the freshly parsed one.
                    serverInfoRealmObject.setJsonString(GsonUtil.toJson(bean));
                }
                params.verifyResult.onSuccess(serverInfoRealmObject);
            }

            @Override
            public void onError(int errCode, String msg) {
                // Network failures pass straight through with their code and message.
                params.verifyResult.onError(errCode, msg);
            }
        };
        // Starts the requests; every result arrives later through the callback set above.
        verifyServerInUse(params);
    }

    /**
     * Copies the flags, hint, cloud id, language tag, phone number, use flag, context path, org
     * code, webview and rotation settings from the old record onto the new one, then returns the
     * new one. The new object is changed in place. A null new record gives null, and a null old
     * record returns the new one unchanged.
     */
    public static ServerInfo getUpdateServerInfo(ServerInfo oldServerInfo, ServerInfo newServerInfo) {
        if (newServerInfo == null) {
            return null;
        } else if (oldServerInfo == null) {
            return newServerInfo;
        }
        newServerInfo.setFromCloud(oldServerInfo.isFromCloud());
        newServerInfo.setHint(oldServerInfo.getHint());
        newServerInfo.setFromAssAccount(oldServerInfo.isFromAssAccount());
        newServerInfo.setCloudId(oldServerInfo.getCloudId());
        newServerInfo.setLanguageTag(oldServerInfo.getLanguageTag());
        newServerInfo.setPhoneNumber(oldServerInfo.getPhoneNumber());
        newServerInfo.setUse(oldServerInfo.isUse());
        newServerInfo.setContextPath(oldServerInfo.getContextPath());
        newServerInfo.setOrgCode(oldServerInfo.getOrgCode());
        newServerInfo.forceSystemWebview = oldServerInfo.forceSystemWebview;
        newServerInfo.setAllowRotation(oldServerInfo.isAllowRotation());
        return newServerInfo;
    }

    // 将服务器返回的信息整理成一个ServerInfo
    public static ServerInfo getServerBeanFromResult(String model, String ip, String port, String hint, String result) {
        // Expects a body of the form {"data":{...}} whose data holds identifier and version
        // strings; if either is missing or any step throws, null is returned.
        try {
            JSONObject data = new JSONObject(result).getJSONObject("data");
            String identifier = data.getString("identifier");
            // The reply's fields are copied under the keys the record's JSON uses: identifier goes
            // to serverID and version to serverVersion.
            data.put("serverID", identifier);
            data.put("serverVersion", data.getString("version"));
            data.put("serverurl", ServerInfoManager.getServerUrl(model, ip, port, data.optString("version")));
            data.put("shellUpdateSever", data.optJSONObject("updateServer"));
            // A default push-handling app entry is added when the server sends none.
            if (!data.has("handlePushMsgAppInfo")) {
                JSONObject pushInfo = new JSONObject();
                pushInfo.put("appId", "55");
                pushInfo.put("version", "1.0.0");
                data.put("handlePushMsgAppInfo", pushInfo);
            }
            if (hint != null) {
                data.put("hint", hint);
            }
            data.put("ip", ip);
            data.put("port", port);
            data.put("model", model);
            // Snapshot of the data as built so far, stored inside itself under serverResult; the
            // snapshot does not contain this key.
            data.put("serverResult", data.toString());
            ServerInfoRealmObject realmObject = new ServerInfoRealmObject();
            realmObject.setServerID(identifier + "_" + model.toLowerCase() + "://" + ip.toLowerCase() + ":" + port);
            realmObject.setJsonString(data.toString());
            return realmObject.getServerInfo();
        } catch (Exception e) {
            return null;
        }
    }


    public static void verifyServerInUse(final Params params) {
        // Failed requests of this round; each round counts its own.
        final int[] errCount = {0};
        // Guards onUse so that only the first address to answer well is reported, even when
        // several answer.
        final boolean[] success = {false};
        for (String url : params.urls) {
            url = url.replace(" ", "");
            final String fUrl;
            if (!"/rentedex".equals(params.contextPath)) {
                //兼容自定义
                fUrl = url + params.contextPath + "/rest/m3/appManager/checkEnv";
            } else {
                fUrl = url + "/mobile_portal/api/verification/checkEnv";
            }
            // Fixed request body with an empty identifier; 10000 is passed to the helper as the
            // timeout.
            OkHttpRequestUtil.postAsync(true, fUrl, "{\"cmpVersion\":\"v1.0\",\"identifier\":\"\",\"client\":\"androidphone\"}", 10000,
                    new CMPStringHttpResponseRequestIdHandler() {
                        @Override
                        public void onSuccess(String result, String requestId) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // A 302 code in the body triggers one retry at the appManager path
                                // built from the same base, and this reply is then dropped.
                                if (jsonObject.optInt("code") == 302) {
                                    // E.g. base + "/mobile_portal/api/verification/checkEnv" with
                                    // "/rentedex" becomes base +
                                    // "/rentedex/rest/m3/appManager/checkEnv".
                                    String reUrl = fUrl.split("/mobile_portal")[0] + params.contextPath + "/rest/m3/appManager/checkEnv";
                                    OkHttpRequestUtil.postAsync(true, reUrl,
                                            "{\"cmpVersion\":\"v1.0\",\"identifier\":\"\",\"client\":\"androidphone\"}", 10000,
                                            new CMPStringHttpResponseRequestIdHandler() {
                                                @Override
                                                public void onSuccess(String result, String requestId) {
                                                    if (onErrorIfCodeNot200(result)) return;
                                                    if (!success[0]) {
                                                        params.verifyInUseResult.onUse(reUrl, result);
                                                    }
                                                    success[0] = true;
                                                }
                                                @Override
                                                public void onError(JSONObject msg) {
                                                    // A failed retry counts as a failure of its address,
                                                    // the same as a first-round failure, so the count
                                                    // can still reach urls.length.
                                                    errCount[0]++;
                                                    String errMsg = null;
                                                    int errCode = ERROR_ANALYSIS;
                                                    // A -1001 code, or no code at all, leaves the
                                                    // message empty here; it is read again below only
                                                    // when this is the last failure.
                                                    if (msg.has("code") && msg.optInt("code") != -1001) {
                                                        try {
                                                            errMsg = msg.getString("message");
                                                            errCode = msg.optInt("code");
                                                        } catch (JSONException ignored) {
                                                        }
                                                    }
                                                    // Only the failure that brings the count up to the
                                                    // number of URLs reports, so a round sends at most
                                                    // one error.
                                                    if (errCount[0] == params.urls.length) {
                                                        if (errMsg == null) {
                                                            try {
                                                                errMsg = msg.getString("message");
                                                                errCode = msg.optInt("code");
                                                            } catch (Exception e1) {
                                                                // When the reply has no message, the generic
                                                                // server-URL error text is used.
                                                                errMsg = params.context.getString(R.string.server_url_error);
                                                            }
                                                        }
                                                        params.verifyInUseResult.onError(errCode, errMsg);
                                                    }
                                                }
                                            });
                                    return;
                                }
                            } catch (JSONException e) {
                                // An unreadable body is not counted as a failure here; it goes on
                                // to the code check below.
                                e.printStackTrace();
                            }
                            if (onErrorIfCodeNot200(result)) return;
                            if (!success[0]) {
                                params.verifyInUseResult.onUse(fUrl, result);
                            }
                            success[0] = true;
                        }
                        @Override
                        public void onError(JSONObject msg) {
                            // A -10086 code returns without counting, so such a failure neither
                            // reports nor adds to errCount.
                            if (msg.has("code") && msg.optInt("code") == -10086) {
                                return;
                            }
                            errCount[0]++;
                            String errMsg = null;
                            int errCode = ERROR_ANALYSIS;
                            if (msg.has("code") && msg.optInt("code") != -1001) {
                                try {
                                    errMsg = msg.getString("message");
                                    errCode = msg.optInt("code");
                                } catch (JSONException ignored) {
                                }
                            }
                            if (errCount[0] == params.urls.length) {
                                if (errMsg == null) {
                                    try {
                                        errMsg = msg.getString("message");
                                        errCode = msg.optInt("code");
                                    } catch (Exception e1) {
                                        errMsg = params.context.getString(R.string.server_url_error);
                                    }
                                }
                                params.verifyInUseResult.onError(errCode, errMsg);
                            }
                        }
                    });
        }
    }
}
