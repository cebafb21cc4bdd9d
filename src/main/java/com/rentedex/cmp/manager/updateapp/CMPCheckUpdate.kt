/*
 * One update run at a time holds DOWNLOAD_KEY in statusMap. check adds its listener and starts a
 * run only when the key is free, so later callers hear that run's result. A run sends the filtered
 * local packages to the check URL through an Observable on Schedulers.io(). toNext takes the
 * answer, fetches, verifies and unpacks each listed package, and saves the merged list. finish
 * tells each listener, clears them and frees the key.
 */
package com.rentedex.cmp.manager.updateapp

import com.rentedex.cmp.common.base.BaseApplication
import com.rentedex.cmp.common.utils.LogUtils
import com.rentedex.cmp.lib_http.utile.M3UrlUtile
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil
import com.rentedex.cmp.m3_base.db.`object`.not_realm.AppBean
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo
import com.rentedex.cmp.m3_base.utils.FilePathUtils
import com.rentedex.cmp.manager.app.ServerAppInfoManager
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipInputStream

/**
 * The H5 app-package update check: posts the packages the device holds to the server, downloads and
 * unpacks the ones the server answers with, and tells the listeners. One check runs at a time; a
 * listener that asks while one runs hears its result.
 */
object CMPCheckUpdate {
    const val DOWNLOAD_KEY = "download"
    private const val TAG = "CMPCheckUpdate"
    const val ERROR_DOWNLOAD = 13

    /** Whether the app-update prompt is showing. */
    @JvmField
    val isUpdateShow = AtomicBoolean(false)

    /**
     * Copy-on-write, so finish can iterate while other threads add listeners.
     */
    @JvmField
    val downloadListeners: MutableList<DownloadListener> = CopyOnWriteArrayList()

    @JvmField
    val statusMap: MutableMap<String, Status> = ConcurrentHashMap()

    /** One run of the check; a cancelled run reports nothing more. */
    class Status {
        // Volatile, so a cancel made on one thread is seen by the worker thread that tests it.
        @Volatile
        var cancelled = false
    }

    interface DownloadListener {
        fun isDownloadStart()
        fun isDownloadFinish(isNewVersion: Boolean)
        fun isDownloadError(code: Int)
    }

    @JvmStatic
    fun check(listener: DownloadListener) = check(listener, 10000, false)

    @JvmStatic
    fun check(listener: DownloadListener, timeoutMs: Long, isAutoLogin: Boolean) {
        // The listener is added before the key test, so a caller that joins a running check is
        // told by that run's finish.
        downloadListeners.add(listener)
        val status = Status()
        // putIfAbsent makes starting atomic: of two callers at once, only one starts a run, and
        // the other's fresh Status is dropped.
        if (statusMap.putIfAbsent(DOWNLOAD_KEY, status) != null) return
        check_Zips_M3_Update(status, timeoutMs, isAutoLogin)
    }

    @JvmStatic
    fun cancel() {
        // The old run stops at its next cancelled test, and the freed key lets a new check start
        // at once.
        statusMap.remove(DOWNLOAD_KEY)?.cancelled = true
        downloadListeners.clear()
    }

    @JvmStatic
    fun check_Zips_M3_Update(status: Status, timeoutMs: Long, isAutoLogin: Boolean) {
        val server = ServerInfoManager.getServerInfo()
        if (server == null) {
            finish(status) { it.isDownloadError(ERROR_DOWNLOAD) }
            return
        }
        val appDir = FilePathUtils.getAppsZip(BaseApplication.getInstance()).absolutePath
        val apps = ServerAppInfoManager.getLocalApps().filterNot(CheckZipsM3UpdateFilter(appDir))
        Observable.create(CheckZipsM3UpdateSubscriber(checkUrl(server), apps, timeoutMs, isAutoLogin))
            .subscribeOn(Schedulers.io())
            .subscribe(CheckZipsM3UpdateObserver(server, status))
    }

    /** The server's answer lists the packages to fetch: {code, data:[{appId, bundleName, version, md5, url}]}. */
    @JvmStatic
    fun toNext(status: Status, serverInfo: ServerInfo, body: String) {
        if (status.cancelled) return
        try {
            val json = JSONObject(body)
            // A body with no code counts as 200.
            val code = json.optInt("code", 200)
            if (code != 200) throw IOException("check update answered $code: ${json.optString("message")}")
            val changed = json.optJSONArray("data")
            val count = changed?.length() ?: 0
            if (count > 0) downloadListeners.forEach { it.isDownloadStart() }
            // Keyed by appId, so a fetched package replaces its old entry and the rest stay;
            // associateBy keeps the last of any duplicate ids.
            val installed = ServerAppInfoManager.getLocalApps().associateBy { it.appId }.toMutableMap()
            for (i in 0 until count) {
                // A cancel between packages returns without saving, so packages already unpacked
                // are missing from the kept list.
                if (status.cancelled) return
                val app = changed!!.getJSONObject(i)
                installed[app.getString("appId")] = install(serverInfo, app)
            }
            // Example: with A v1 and B v1 kept and B v2 in the answer, the saved list is A v1 and
            // B v2, and listeners get true. An empty data array saves the list unchanged and gives
            // false.
            ServerAppInfoManager.saveLocalApps(installed.values.toList())
            finish(status) { it.isDownloadFinish(count > 0) }
        } catch (e: Exception) {
            LogUtils.e(TAG, "update failed: $e")
            finish(status) { it.isDownloadError(ERROR_DOWNLOAD) }
        }
    }

    private fun checkUrl(server: ServerInfo): String = M3UrlUtile.getRequestM3Path(server, "/api/appManager/checkUpdate")

    /** Fetches one package's zip, checks its md5 and unpacks it into the app's folder. */
    private fun install(server: ServerInfo, app: JSONObject): AppBean {
        val context = BaseApplication.getInstance()
        val appId = app.getString("appId")
        val version = app.optString("version")
        // A path such as "/pkg/a.zip" is put after the server's baseUrl; a full URL is used as it
        // is.
        val url = app.getString("url").let { if (it.startsWith("/")) server.baseUrl + it else it }
        val bytes = OkHttpRequestUtil.getSync(url, 60000).use { response ->
            if (!response.isSuccessful) throw IOException("download $url answered ${response.code()}")
            response.body()!!.bytes()
        }
        val md5 = app.optString("md5")
        // Checked only when the server sent an md5, and without regard to case, since md5Of gives
        // lowercase hex.
        if (md5.isNotEmpty() && !md5.equals(md5Of(bytes), ignoreCase = true)) throw IOException("md5 of $appId differs")
        val zip = File(FilePathUtils.getAppsZip(context), "${appId}_$version.zip")
        zip.writeBytes(bytes)
        val dir = FilePathUtils.getMoudle(context, appId)
        // The old folder contents are removed first, so files dropped from the new package do not
        // linger. A failed unzip after this leaves the folder partly filled.
        dir.listFiles()?.forEach { it.deleteRecursively() }
        unzip(zip, dir)
        return AppBean(appId, app.optString("bundleName"), version, md5, "file://" + zip.absolutePath)
    }

    private fun unzip(zip: File, dir: File) {
        // The trailing separator keeps a sibling folder such as "apps1" from passing the prefix
        // test for "apps".
        val base = dir.canonicalPath + File.separator
        ZipInputStream(zip.inputStream()).use { input ->
            var entry = input.nextEntry
            while (entry != null) {
                val file = File(dir, entry.name)
                // An entry whose name climbs out of the folder with ".." stops the whole unpack.
                if (!file.canonicalPath.startsWith(base)) throw IOException("entry outside the app folder: ${entry.name}")
                if (entry.isDirectory) file.mkdirs() else {
                    file.parentFile?.mkdirs()
                    file.outputStream().use { input.copyTo(it) }
                }
                entry = input.nextEntry
            }
        }
    }

    private fun md5Of(bytes: ByteArray) =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    private fun finish(status: Status, tell: (DownloadListener) -> Unit) {
        if (status.cancelled) return
        downloadListeners.forEach(tell)
        // Cleared after telling, so each listener hears exactly one result.
        downloadListeners.clear()
        statusMap.remove(DOWNLOAD_KEY)
    }
}
