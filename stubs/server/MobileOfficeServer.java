// Stand-in for the app's office server (and the identity server the security SDK calls): a small HTTP
// server for this machine's loopback, answering the endpoints the app calls from the data files in
// stubs/server/data and the requests it gets. Start: java ... server.MobileOfficeServer [port] [dataDir].
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MobileOfficeServer {
    /** What the server got: method, path, headers (lower-case names), query and body. */
    public static class Recorded {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final byte[] body;

        Recorded(String method, String path, String query, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** One logged-in user: the ticket is the JSESSIONID, the ltoken the token header. */
    static class Session {
        final JsonObject user;
        final String ticket = UUID.randomUUID().toString().replace("-", "");
        final String ltoken = UUID.randomUUID().toString();

        Session(JsonObject user) {
            this.user = user;
        }
    }

    private static final Gson gson = new Gson();
    private static final String PROXY = "/mobile_portal";
    /** From this version on the server has no /mobile_portal proxy (the app's NO_PROXY_SERVICE_VERSION). */
    private static final String NO_PROXY_VERSION = "3.5.0";

    private final File dataDir;
    private final HttpServer http;
    private final JsonObject serverInfo;
    private final JsonArray users;
    private final JsonArray apps;
    private final Map<String, byte[]> appZips = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, byte[]> attachments = new ConcurrentHashMap<>();
    private final Map<String, String> attachmentNames = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> chatHistories = new ConcurrentHashMap<>();
    private final List<Recorded> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> mokeyKeys = new ConcurrentHashMap<>();
    /** Per user: the message settings, and the push devices registered. */
    private final Map<String, JsonObject> messageSettings = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> pushDevices = new ConcurrentHashMap<>();
    /** The identity server's state: activated device tokens → user, and codes sent to phones or emails. */
    private final Map<String, JsonObject> identityTokens = new ConcurrentHashMap<>();
    /** The SMS and mail gateway's codes, one gateway for every server run here (an office server checks a login's SMS code). */
    private static final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    /** Access tokens of Mokey logins, with the time each was given: the key stands in for the user's password. */
    private final Map<String, Long> mokeyTokens = new ConcurrentHashMap<>();
    /** Accounts checked by password (activation modes 4 and 5), by the token of their activation. */
    private final Map<String, JsonObject> checkedAccounts = new ConcurrentHashMap<>();
    private volatile int activeMode = 3;

    public MobileOfficeServer(int port, File dataDir) throws IOException {
        this(port, dataDir, null);
    }

    /** With a key store (PKCS12, password "changeit") the server speaks TLS. */
    public MobileOfficeServer(int port, File dataDir, File keyStore) throws IOException {
        this.dataDir = dataDir;
        serverInfo = readJson("server.json").getAsJsonObject();
        users = readJson("users.json").getAsJsonArray();
        apps = readJson("apps.json").getAsJsonArray();
        for (JsonElement app : apps) {
            String appId = app.getAsJsonObject().get("appId").getAsString();
            appZips.put(appId, zipFolder(new File(dataDir, "apps/" + appId)));
        }
        // The server listens on the loopback address only, so a client must run on this same
        // machine. A deployed office server is reached by devices over the network.
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        if (keyStore == null) {
            http = HttpServer.create(address, 0);
        } else {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls(keyStore)));
            http = https;
        }
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    public static MobileOfficeServer start(int port, File dataDir) throws IOException {
        return start(port, dataDir, null);
    }

    public static MobileOfficeServer start(int port, File dataDir, File keyStore) throws IOException {
        MobileOfficeServer server = new MobileOfficeServer(port, dataDir, keyStore);
        server.http.start();
        return server;
    }

    private static SSLContext tls(File keyStore) throws IOException {
        try (FileInputStream in = new FileInputStream(keyStore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, "changeit".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** [port] [dataDir] [keyStore]: with a key store, TLS. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        MobileOfficeServer server = start(port, data, args.length > 2 ? new File(args[2]) : null);
        System.out.println("office server stand-in on port " + server.port());
    }

    public void stop() {
        http.stop(0);
        sentCodes.clear();
    }

    /** http://127.0.0.1:port */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public List<Recorded> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The last request whose path ends with the suffix, or null. */
    public Recorded last(String pathSuffix) {
        List<Recorded> all = requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.endsWith(pathSuffix)) return all.get(i);
        }
        return null;
    }

    /** Sets a field of the server's own info (its version, say), as an upgrade of the server would. */
    public void setServerInfo(String key, String value) {
        serverInfo.addProperty(key, value);
    }

    /** A user's message settings (mainSwitch, shake, ring, startDate, endDate, mute), as the H5 settings page keeps them. */
    public JsonObject messageSettings(String userId) {
        return messageSettings.computeIfAbsent(userId, k -> serverInfo.getAsJsonObject("messageSettings").deepCopy());
    }

    /** Every login's session ends, as when the server restarts: later requests answer 401. */
    public void dropSessions() {
        sessions.clear();
    }

    /** Publishes another version of an H5 app package, as its administrator does. */
    public void setAppVersion(String appId, String version) {
        for (JsonElement app : apps) {
            if (appId.equals(str(app.getAsJsonObject(), "appId", ""))) app.getAsJsonObject().addProperty("version", version);
        }
    }

    /** How the identity server activates users (see CydevioSDK.getActiveMode), as its administrator sets it. */
    public void setActiveMode(int mode) {
        activeMode = mode;
    }

    /** The activations of checked accounts run out, as they do after a while. */
    public void expireCheckedAccounts() {
        checkedAccounts.clear();
    }

    /** The last verification code "sent" to a phone or email, as its owner would read it. */
    public String sentCode(String contact) {
        return sentCodes.get(contact);
    }

    /** The push registration the user's device sent last, or null. */
    public JsonObject pushDevice(String userId) {
        return pushDevices.get(userId);
    }

    private String version() {
        return serverInfo.get("version").getAsString();
    }

    private String contextPath() {
        return serverInfo.get("contextPath").getAsString();
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> headers = new TreeMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), String.join(",", v)));
            String path = ex.getRequestURI().getPath();
            Recorded req = new Recorded(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), headers, body);
            requests.add(req);
            route(ex, req);
        } catch (Exception e) {
            send(ex, 500, error(500, "server error: " + e));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, Recorded req) throws IOException {
        String path = req.path;
        if (path.startsWith("/auth/")) {
            identity(ex, req, path.substring("/auth/".length()));
            return;
        }
        if (path.startsWith(PROXY + "/")) {
            // The proxy of older servers; a newer one tells the app to use its direct address.
            if (version().compareTo(NO_PROXY_VERSION) >= 0) {
                send(ex, 200, json("code", 302, "message", "moved"));
                return;
            }
            path = path.substring(PROXY.length());
        }
        if (path.startsWith(contextPath() + "/")) {
            path = path.substring(contextPath().length());
        }
        switch (path) {
            case "/open/ip":
                directory(ex, "cloudDirectory", str(parse(req.bodyText()), "mobile", ""));
                return;
            case "/open/org/domain":
                directory(ex, "orgDirectory", str(parse(req.bodyText()), "productCode", ""));
                return;
            case "/api/verification/checkEnv":
            case "/rest/m3/appManager/checkEnv":
                checkEnv(ex);
                return;
            case "/api/verification/login":
                login(ex, req);
                return;
            case "/api/bind/apply":
                bindApply(ex, req);
                return;
            case "/api/appManager/checkUpdate":
                checkUpdate(ex, req);
                return;
            case "/rest/m3/appManager/shell/validateversion":
                validateVersion(ex, req);
                return;
            default:
        }
        if (path.startsWith("/rest/m3/mokey/")) {
            mokey(ex, req, path.substring("/rest/m3/mokey/".length()));
            return;
        }
        if (path.startsWith("/rest/m3/appManager/download/")) {
            byte[] zip = appZips.get(path.substring("/rest/m3/appManager/download/".length()));
            if (zip == null) send(ex, 404, error(404, "no such app"));
            else send(ex, 200, "application/zip", zip);
            return;
        }
        if (path.startsWith("/rest/attachment/file/")) {
            download(ex, path.substring("/rest/attachment/file/".length()));
            return;
        }
        Session session = session(req);
        if (session == null) {
            send(ex, 401, error(401, "登录已失效，请重新登录"));
            return;
        }
        if (path.startsWith("/rest/attachment/removeFile/")) {
            String id = path.substring("/rest/attachment/removeFile/".length());
            boolean removed = attachments.remove(id) != null;
            attachmentNames.remove(id);
            send(ex, 200, json("code", 200, "data", removed));
            return;
        }
        String userId = str(session.user, "id", "");
        if (path.startsWith("/rest/m3/contacts/showPeopleCard/") || path.startsWith("/api/contacts2/member/")) {
            JsonObject member = user(path.substring(path.lastIndexOf('/') + 1));
            if (member == null) send(ex, 200, json("success", false, "code", 404, "message", "人员不存在"));
            else send(ex, 200, json("code", 200, "data", json("id", str(member, "id", ""), "name", str(member, "name", ""),
                    "loginName", str(member, "loginName", ""), "accShortName", str(member, "accShortName", ""))));
            return;
        }
        if (path.startsWith("/rest/uc/rong/groups/bygid/")) {
            JsonObject group = serverInfo.getAsJsonObject("imGroups").getAsJsonObject(path.substring("/rest/uc/rong/groups/bygid/".length()));
            if (group == null) {
                send(ex, 200, json("success", false, "code", 404, "message", "群组不存在"));
                return;
            }
            JsonArray members = new JsonArray();
            for (JsonElement id : group.getAsJsonArray("members")) {
                JsonObject member = user(id.getAsString());
                if (member != null) members.add(json("id", str(member, "id", ""), "name", str(member, "name", "")));
            }
            send(ex, 200, json("group", json("n", str(group, "n", ""), "groupType", str(group, "groupType", ""), "ma", members)));
            return;
        }
        if (path.startsWith("/rest/uc/rong/groups/board/")) {
            JsonObject group = serverInfo.getAsJsonObject("imGroups").getAsJsonObject(path.substring("/rest/uc/rong/groups/board/".length()));
            send(ex, 200, json("code", 200, "data", group == null || !group.has("boards") ? new JsonArray() : group.get("boards")));
            return;
        }
        if (path.equals("/rest/uc/rong/history")) {
            // A combined forward's lines, kept under a new id.
            String id = "H" + (chatHistories.size() + 1);
            chatHistories.put(id, parse(req.bodyText()));
            send(ex, 200, json("code", 200, "data", id));
            return;
        }
        if (path.equals("/rest/uc/rong/card/send")) {
            JsonObject card = parse(req.bodyText());
            if (!card.has("receiverIds")) send(ex, 200, json("success", false, "code", 400, "message", "没有接收人"));
            else send(ex, 200, json("code", 200, "data", true));
            return;
        }
        if (path.startsWith("/rest/pns/setting/get/")) {
            JsonObject settings = messageSettings(path.substring("/rest/pns/setting/get/".length()));
            JsonObject main = new JsonObject();
            for (String key : new String[]{"mainSwitch", "ring", "shake"}) main.add(key, settings.get(key));
            JsonObject data = json("startDate", str(settings, "startDate", ""), "endDate", str(settings, "endDate", ""),
                    "settingContent", json("main", main).toString());
            send(ex, 200, json("code", 200, "data", data));
            return;
        }
        switch (path) {
            case "/rest/m3/config/app":
                send(ex, 200, json("code", 200, "data", serverInfo.getAsJsonObject("appConfig")));
                return;
            case "/rest/m3/appManager/appList":
                send(ex, 200, json("code", 200, "data", appList()));
                return;
            case "/rest/m3/uc/config": {
                // The IM cloud's token for this user, in the form the IM stand-in (stubs/io/rong) accepts.
                JsonObject uc = serverInfo.getAsJsonObject("uc").deepCopy();
                uc.addProperty("rongToken", "rong:" + userId);
                send(ex, 200, json("code", 200, "data", uc));
                return;
            }
            case "/rest/m3/config/startPage":
            case "/rest/m3/config/loginPage":
                send(ex, 200, json("code", 200, "data", new JsonObject()));
                return;
            case "/rest/m3/config/share/permission":
                send(ex, 200, json("code", 200, "data", json("share", true)));
                return;
            case "/rest/m3/contacts/offline/download":
                send(ex, 200, json("code", 200, "data", offlineContacts()));
                return;
            case "/api/pns/device/register":
                pushDevices.put(userId, parse(req.bodyText()));
                send(ex, 200, json("code", 200, "data", true));
                return;
            case "/rest/m3/config/user/new/message/settings":
                send(ex, 200, json("code", "200", "data", messageSettings(userId)));
                return;
            case "/rest/m3/config/user/new/message/setting":
                messageSettings(userId).addProperty("mute", str(parse(req.bodyText()), "mute", "0"));
                send(ex, 200, json("code", "200", "data", true));
                return;
            case "/rest/m3/common/applog":
                send(ex, 200, json("code", 200, "message", "ok"));
                return;
            case "/rest/events/sync/arrangetimes":
                arrangements(ex, req);
                return;
            case "/api/xiaozhi/messageTicket":
                send(ex, 200, "application/json", gson.toJson(serverInfo.get("xiaozhi")).getBytes(StandardCharsets.UTF_8));
                return;
            case "/rest/signet/list":
                signatureList(ex);
                return;
            case "/rest/signet/picture":
                signaturePicture(ex, req);
                return;
            case "/rest/m3/common/serverDate":
                send(ex, 200, json("value", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
                return;
            case "/rest/attachment":
                upload(ex, req);
                return;
            default:
                send(ex, 404, error(404, "no such service: " + req.path));
        }
    }

    // ---------------------------------------------------------------- endpoints

    private void checkEnv(HttpExchange ex) throws IOException {
        JsonObject data = serverInfo.deepCopy();
        data.addProperty("serverVersion", version());
        // The shell's update server is this server, at the address the app reached it by.
        String scheme = ex instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://";
        data.getAsJsonObject("updateServer").addProperty("url", scheme + ex.getRequestHeaders().getFirst("Host")
                + contextPath() + str(data.getAsJsonObject("updateServer"), "url", ""));
        data.remove("shell");
        for (String internal : new String[]{"messageSettings", "appConfig", "uc", "arrangements", "signatures", "xiaozhi",
                "cloudDirectory", "orgDirectory", "imGroups"}) data.remove(internal);
        send(ex, 200, json("code", 200, "data", data));
    }

    /**
     * The shell's version check: msgcode 1 when the query lacks a field, 3 when the client is older than
     * the oldest allowed, 4 when a newer one is out, 5 when it is the newest; the download address comes
     * as hex of AES/ECB/PKCS5 under the key shared with the app.
     */
    private void validateVersion(HttpExchange ex, Recorded req) throws IOException {
        Map<String, String> query = new java.util.HashMap<>();
        for (String pair : (req.query == null ? "" : req.query).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && !kv[1].isEmpty()) query.put(kv[0], java.net.URLDecoder.decode(kv[1], "UTF-8"));
        }
        JsonObject shell = serverInfo.getAsJsonObject("shell");
        String last = str(shell, "lastversion", ""), client = query.get("clientversion");
        int code = client == null || !query.containsKey("clienttype") ? 1
                : compareVersions(client, str(shell, "mustupdate", "")) < 0 ? 3 : compareVersions(client, last) < 0 ? 4 : 5;
        try {
            javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(
                    str(shell, "aesKey", "").getBytes(StandardCharsets.UTF_8), "AES"));
            StringBuilder hex = new StringBuilder();
            for (byte b : aes.doFinal(str(shell, "downloadurl", "").getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            send(ex, 200, json("msgcode", code, "lastversion", last, "downloadurl", hex.toString()));
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    /**
     * Mokey, the mobile key: keyId names the account's key, op 2 activates it with the scanned key and op 0
     * resets it, login gives an access token once it is active.
     */
    private void mokey(HttpExchange ex, Recorded req, String call) throws IOException {
        JsonObject body = parse(req.bodyText());
        String account = str(body, "account", str(body, "username", ""));
        JsonObject user = null;
        for (JsonElement e : users) {
            if (account.equals(str(e.getAsJsonObject(), "loginName", null))) user = e.getAsJsonObject();
        }
        if (user == null) {
            send(ex, 200, json("success", false, "code", 160101, "message", "账号不存在"));
            return;
        }
        String name = str(user, "loginName", "");
        switch (call) {
            case "keyId":
                send(ex, 200, json("success", true, "data", json("keyId", "MK-" + str(user, "id", ""), "username", name)));
                return;
            case "op":
                if ("2".equals(str(body, "op", ""))) mokeyKeys.put(name, str(body, "key", ""));
                else mokeyKeys.remove(name);
                send(ex, 200, json("success", true, "data", json("message", "2".equals(str(body, "op", "")) ? "已激活" : "已重置")));
                return;
            case "login":
                if (!mokeyKeys.containsKey(name)) {
                    send(ex, 200, json("success", false, "code", 160105, "message", "Mokey未激活"));
                    return;
                }
                String accToken = UUID.randomUUID().toString();
                mokeyTokens.put(name + "/" + accToken, System.currentTimeMillis());
                send(ex, 200, json("success", true, "data", json("accToken", accToken)));
                return;
            default:
                send(ex, 404, error(404, "no such service: " + req.path));
        }
    }

    /** The user's stored signatures: name and id. */
    private void signatureList(HttpExchange ex) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement e : serverInfo.getAsJsonArray("signatures")) {
            JsonObject signature = new JsonObject();
            signature.add("markName", e.getAsJsonObject().get("markName"));
            signature.add("id", e.getAsJsonObject().get("id"));
            list.add(signature);
        }
        send(ex, 200, "application/json", gson.toJson(list).getBytes(StandardCharsets.UTF_8));
    }

    /** A stored signature's picture (a base64 PNG data url) for its id and password; the text false for a wrong password. */
    private void signaturePicture(HttpExchange ex, Recorded req) throws IOException {
        JsonObject body = parse(req.bodyText());
        for (JsonElement e : serverInfo.getAsJsonArray("signatures")) {
            JsonObject signature = e.getAsJsonObject();
            if (str(signature, "id", "").equals(str(body, "signatureID", null)) && str(signature, "password", "").equals(str(body, "password", null))) {
                send(ex, 200, "text/plain", ("data:image/png;base64," + str(signature, "picture", "")).getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(ex, 200, "text/plain", "false".getBytes(StandardCharsets.UTF_8));
    }

    /** The user's arrangements of the apps asked for (all of server.json's, by their "app"), and the time of this sync. */
    private void arrangements(HttpExchange ex, Recorded req) throws IOException {
        JsonElement apps = parse(req.bodyText()).get("apps");
        if (apps == null || !apps.isJsonArray()) {
            send(ex, 200, json("success", false, "message", "no apps to sync"));
            return;
        }
        JsonArray datas = new JsonArray();
        for (JsonElement e : serverInfo.getAsJsonArray("arrangements")) {
            if (apps.getAsJsonArray().contains(e.getAsJsonObject().get("app"))) datas.add(e);
        }
        send(ex, 200, json("success", true, "syncTime", String.valueOf(System.currentTimeMillis()), "datas", datas));
    }

    private void login(HttpExchange ex, Recorded req) throws IOException {
        JsonObject body = parse(req.bodyText());
        String name = str(body, "name", str(body, "login_username", ""));
        String phone = str(body, "login_mobliephone", "");
        String password = str(body, "password", "");
        JsonObject user = null;
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            // The app adds "_<identity user id>" to the account it sends.
            boolean nameMatches = !name.isEmpty() && (name.equals(str(u, "loginName", null)) || name.startsWith(str(u, "loginName", null) + "_"));
            boolean phoneMatches = !phone.isEmpty() && (phone.equals(str(u, "phone", null)) || phone.startsWith(str(u, "phone", null) + "_"));
            // Users of another enterprise's server ("server": its identifier) are not here.
            if (!str(u, "server", "S1").equals(str(serverInfo, "identifier", ""))) continue;
            // An SMS login gives the code sent to the phone, a Mokey login the key's access token, instead of the password.
            boolean smsCode = "2".equals(str(body, "login_type", "")) && str(body, "login.smsVerifyCode", "").equals(sentCodes.get(str(u, "phone", "")));
            boolean mokey = mokeyTokens.remove(str(u, "loginName", "") + "/" + str(body, "accToken", "")) != null;
            if ((nameMatches || phoneMatches) && (password.equals(str(u, "password", null)) || smsCode || mokey)) user = u;
        }
        if (user == null) {
            send(ex, 200, json("success", false, "code", 1001, "message", "用户名或密码错误", "data", ""));
            return;
        }
        // A user whose devices must be bound logs in only from a device the administrator approved.
        if (user.has("boundDevices") && !user.getAsJsonArray("boundDevices").contains(gson.toJsonTree(str(body, "deviceCode", "")))) {
            send(ex, 200, json("success", false, "code", -3010, "message", "该设备未绑定", "data", ""));
            return;
        }
        Session session = new Session(user);
        sessions.put(session.ticket, session);
        JsonObject member = new JsonObject();
        for (String key : new String[]{"id", "name", "loginName", "accountId", "departmentId", "levelId", "postId", "accShortName"}) {
            member.add(key, user.get(key));
        }
        JsonObject config = new JsonObject();
        config.addProperty("passwordStrong", "2");
        config.addProperty("passwordOvertime", false);
        config.addProperty("passwordChangeForce", false);
        config.addProperty("devBindingForce", false);
        JsonObject data = new JsonObject();
        data.add("currentMember", member);
        data.add("config", config);
        data.addProperty("ticket", session.ticket);
        data.addProperty("ltoken", session.ltoken);
        data.addProperty("ltoken_expired", String.valueOf(System.currentTimeMillis()));
        data.addProperty("statisticId", "st-" + str(user, "id", ""));
        data.addProperty("loginType", phone.isEmpty() ? 0 : 1);
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session.ticket + "; Path=/");
        ex.getResponseHeaders().add("Content-Ticket", session.ticket);
        ex.getResponseHeaders().add("accessed-timeout", "1800");
        send(ex, 200, json("success", true, "code", 200, "data", data));
    }

    /** The user with the id, or null. */
    private JsonObject user(String id) {
        for (JsonElement e : users) if (id.equals(str(e.getAsJsonObject(), "id", null))) return e.getAsJsonObject();
        return null;
    }

    /** Whether the user logged in by Mokey in the last minute: the identity server then takes the key for an empty password. */
    private boolean mokeyLoggedIn(JsonObject user) {
        mokeyTokens.values().removeIf(at -> System.currentTimeMillis() - at > 60_000);
        for (String key : mokeyTokens.keySet()) if (key.startsWith(str(user, "loginName", "") + "/")) return true;
        return false;
    }

    /** A directory's entries for the key (a phone number in the cloud, an org code), from server.json. */
    private void directory(HttpExchange ex, String name, String key) throws IOException {
        JsonElement entry = serverInfo.getAsJsonObject(name).get(key);
        if (entry == null) send(ex, 200, json("success", false, "code", 2001, "message", "not found", "msg", "组织编码不存在"));
        else send(ex, 200, json("code", 1000, "data", entry));
    }

    /** The binding requests the server got, for the administrator to approve. */
    private final List<JsonObject> bindRequests = Collections.synchronizedList(new ArrayList<>());

    public List<JsonObject> bindRequests() {
        synchronized (bindRequests) {
            return new ArrayList<>(bindRequests);
        }
    }

    private void bindApply(HttpExchange ex, Recorded req) throws IOException {
        JsonObject body = parse(req.bodyText());
        bindRequests.add(body);
        JsonObject data = new JsonObject();
        boolean complete = body.has("clientNum") && body.has("clientType");
        data.addProperty("successFlag", complete);
        data.addProperty("resultMessage", complete ? "绑定申请已提交，请等待管理员审核" : "缺少设备信息");
        send(ex, 200, json("code", 200, "data", data));
    }

    /** Answers with the packages the device lacks or holds in another version. */
    private void checkUpdate(HttpExchange ex, Recorded req) throws IOException {
        Map<String, String> held = new LinkedHashMap<>();
        JsonElement posted = JsonParser.parseString(req.bodyText().isEmpty() ? "[]" : req.bodyText());
        if (posted.isJsonArray()) {
            for (JsonElement e : posted.getAsJsonArray()) {
                JsonObject app = e.getAsJsonObject();
                held.put(str(app, "appId", ""), str(app, "version", ""));
            }
        }
        JsonArray changed = new JsonArray();
        for (JsonElement e : apps) {
            JsonObject app = e.getAsJsonObject().deepCopy();
            String appId = app.get("appId").getAsString();
            if (app.get("version").getAsString().equals(held.get(appId))) continue;
            app.addProperty("md5", md5(appZips.get(appId)));
            app.addProperty("url", contextPath() + "/rest/m3/appManager/download/" + appId);
            changed.add(app);
        }
        send(ex, 200, json("code", 200, "data", changed));
    }

    private void upload(HttpExchange ex, Recorded req) throws IOException {
        String contentType = req.header("content-type");
        if (contentType == null || !contentType.contains("boundary=")) {
            send(ex, 400, error(400, "multipart expected"));
            return;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        Part part = firstFilePart(req.body, boundary);
        if (part == null) {
            send(ex, 400, error(400, "no file"));
            return;
        }
        String id = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
        attachments.put(id, part.data);
        attachmentNames.put(id, part.fileName);
        JsonObject att = new JsonObject();
        att.addProperty("fileUrl", id);
        att.addProperty("filename", part.fileName);
        att.addProperty("size", part.data.length);
        JsonArray atts = new JsonArray();
        atts.add(att);
        send(ex, 200, json("code", 200, "atts", atts));
    }

    private void download(HttpExchange ex, String id) throws IOException {
        byte[] data = attachments.get(id);
        if (data == null) {
            send(ex, 404, error(404, "no such file"));
            return;
        }
        ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + attachmentNames.get(id) + "\"");
        send(ex, 200, "application/octet-stream", data);
    }

    /** The server's app list, as the desktop and older servers' H5 pages use it. */
    private JsonArray appList() {
        JsonArray list = new JsonArray();
        int sort = 1;
        for (JsonElement e : apps) {
            JsonObject app = e.getAsJsonObject();
            JsonObject info = json("appId", str(app, "appId", ""), "appName", str(app, "name", ""),
                    "bundleName", str(app, "bundleName", ""), "version", str(app, "version", ""),
                    "appType", "default", "bizMenuId", "0", "sortNum", sort++, "isShow", "1");
            list.add(info);
        }
        return list;
    }

    /** The organisation for the offline address book: the account, one department, a post, a level and the users. */
    private JsonArray offlineContacts() {
        JsonArray records = new JsonArray();
        JsonObject first = users.get(0).getAsJsonObject();
        String account = str(first, "accountId", ""), dept = str(first, "departmentId", "");
        records.add(record("A", json("aId", account, "n", str(first, "accShortName", ""), "fa", "-1", "pa", "0001")));
        records.add(record("D", json("aId", dept, "n", "总部", "fa", account, "pa", "00010001")));
        records.add(record("P", json("oId", str(first, "postId", ""), "n", "职员", "aId", account)));
        records.add(record("L", json("oId", str(first, "levelId", ""), "n", "普通", "aId", account, "l", 1)));
        int sort = 1;
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            String id = str(u, "id", "");
            records.add(record("M", json("oId", id, "n", str(u, "name", ""), "py", str(u, "loginName", ""), "s", sort++,
                    "off", str(u, "phone", ""), "te", "", "ePost", "", "eLevel", "")));
            records.add(record("MR", json("oId", "r" + id, "mId", id, "aId", account, "dId", str(u, "departmentId", ""),
                    "pId", str(u, "postId", ""), "lId", str(u, "levelId", ""), "available_contacts", 1, "available_flow", 1,
                    "show_tel", 1, "show_level", 1, "t", "1")));
        }
        return records;
    }

    private static JsonObject record(String type, JsonObject entity) {
        return json("type", type, "handle", "insert", "entity", entity.toString());
    }

    /** The identity server: activation by employee number and password or by a sent code, and token checks. */
    private void identity(HttpExchange ex, Recorded req, String call) throws IOException {
        JsonObject body = parse(req.bodyText());
        JsonObject user = null;
        switch (call) {
            case "config":
                send(ex, 200, json("code", 0, "data", json("activeMode", activeMode)));
                return;
            case "active/employee":
            case "active/check":
                for (JsonElement e : users) {
                    JsonObject u = e.getAsJsonObject();
                    if (str(u, "loginName", "").equals(str(body, "username", null))) user = u;
                }
                boolean byMokey = user != null && str(body, "password", "").isEmpty() && mokeyLoggedIn(user);
                if (user == null || !str(user, "password", "").equals(str(body, "password", null)) && !byMokey) {
                    send(ex, 200, json("code", user == null ? 9001 : 9002, "msg", user == null ? "账号不存在" : "密码错误"));
                    return;
                }
                if (call.equals("active/check")) {
                    if (!String.valueOf(activeMode).equals(str(body, "mode", ""))) {
                        send(ex, 200, json("code", 9036, "msg", "激活方式已变更"));
                        return;
                    }
                    String checkToken = UUID.randomUUID().toString();
                    checkedAccounts.put(checkToken, user);
                    send(ex, 200, json("code", 0, "data", json("checkToken", checkToken, "phone", str(user, "phone", ""),
                            "email", str(user, "email", ""))));
                    return;
                }
                break;
            case "verifycode": {
                // The code is only stored in sentCodes, where sentCode and the login and
                // activation checks read it back. Nothing is sent to any phone or mailbox, as a
                // real SMS or mail gateway would do.
                String code = String.format("%06d", new java.security.SecureRandom().nextInt(1_000_000));
                sentCodes.put(str(body, "contact", ""), code);
                send(ex, 200, json("code", 0, "data", json("sent", true)));
                return;
            }
            case "active/contact": {
                String contact = str(body, "contact", "");
                String checkToken = str(body, "token", "");
                if (!checkToken.isEmpty() && !checkedAccounts.containsKey(checkToken)) {
                    send(ex, 200, json("code", 90041, "msg", "token已过期"));
                    return;
                }
                if (!str(body, "code", "").equals(sentCodes.get(contact))) {
                    send(ex, 200, json("code", 9001, "msg", "验证码错误"));
                    return;
                }
                for (JsonElement e : users) {
                    JsonObject u = e.getAsJsonObject();
                    if (contact.equals(str(u, "phone", null)) || contact.equals(str(u, "email", null))) user = u;
                }
                if (user == null) {
                    send(ex, 200, json("code", 9004, "msg", "账号不存在"));
                    return;
                }
                checkedAccounts.remove(checkToken);
                break;
            }
            case "active/qrcode":
                for (JsonElement e : users) {
                    JsonObject u = e.getAsJsonObject();
                    if (!str(body, "code", "").isEmpty() && str(body, "code", "").equals(str(u, "activationCode", null))) user = u;
                }
                if (user == null) {
                    send(ex, 200, json("code", 9001, "msg", "激活码无效"));
                    return;
                }
                break;
            case "token/verify":
                user = identityTokens.get(str(body, "token", ""));
                if (user == null) {
                    send(ex, 200, json("code", 90041, "msg", "token已过期"));
                    return;
                }
                send(ex, 200, json("code", 0, "data", json("userId", str(user, "id", ""))));
                return;
            default:
                send(ex, 404, json("code", 404, "msg", "no such call"));
                return;
        }
        String token = UUID.randomUUID().toString();
        identityTokens.put(token, user);
        send(ex, 200, json("code", 0, "data", json("userId", str(user, "id", ""), "token", token)));
    }

    // ---------------------------------------------------------------- helpers

    /** The session named by the ltoken header or the JSESSIONID cookie. */
    private Session session(Recorded req) {
        String token = req.header("ltoken");
        for (Session s : sessions.values()) {
            if (s.ltoken.equals(token)) return s;
        }
        String cookie = req.header("cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String p = part.trim();
                if (p.startsWith("JSESSIONID=") && sessions.containsKey(p.substring(11))) return sessions.get(p.substring(11));
            }
        }
        return null;
    }

    static final class Part {
        final String fileName;
        final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** The first part of a multipart body that carries a file name. */
    static Part firstFilePart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String section : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = section.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String head = section.substring(0, headerEnd);
            int nameAt = head.indexOf("filename=\"");
            if (nameAt < 0) continue;
            String fileName = head.substring(nameAt + 10, head.indexOf('"', nameAt + 10));
            String content = section.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            fileName = new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            return new Part(fileName, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return null;
    }

    private JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    static JsonObject parse(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static String str(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    /** A JSON object from key, value pairs. */
    static JsonObject json(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.add((String) pairs[i], gson.toJsonTree(pairs[i + 1]));
        return o;
    }

    static JsonObject error(int code, String message) {
        return json("code", code, "message", message);
    }

    private static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json;charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] zipFolder(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, dir, "");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                addToZip(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
