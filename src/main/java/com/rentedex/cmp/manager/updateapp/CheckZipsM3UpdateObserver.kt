/*
 * Handles the body of the zip update check. onNext parses it as JSON. On code 302 it rewrites the
 * stored ServerInfo to NO_PROXY_SERVICE_VERSION, saves it and reruns check_Zips_M3_Update with a
 * 10000 ms timeout. Any other body is logged and passed to CMPCheckUpdate.toNext. onError reports
 * an error code to every listener in CMPCheckUpdate.downloadListeners, then clears that shared
 * list and removes DOWNLOAD_KEY from statusMap.
 */
package com.rentedex.cmp.manager.updateapp

import com.rentedex.cmp.common.extentions.logD
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.json.JSONObject
import java.io.IOException

class CheckZipsM3UpdateObserver(private val serverInfo: ServerInfo, private val status: CMPCheckUpdate.Status) : Observer<String> {
    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: String) {
        //返回302时按NO_PROXY_SERVICE_VERSION版本进行强行兼容,并重新检查
        try {
            // A body that is not JSON throws here and falls through to the normal path below. So
            // does any other exception inside this try.
            val json = JSONObject(t)
            val code = json.optInt("code")
            // optInt gives 0 when code is absent, so only an explicit 302 takes this branch.
            if (code == 302) {
                // serverResult must itself parse as JSON. Its serverVersion, serverurl and version
                // entries are overwritten and mirrored into the ServerInfo fields before saving.
                val versionResultJson = JSONObject(serverInfo.serverResult)
                versionResultJson.put("serverVersion", FeatureSupportControl.NO_PROXY_SERVICE_VERSION)
                var requestHttp = ServerInfoManager.getServerUrl(serverInfo.scheme, serverInfo.host, serverInfo.port, FeatureSupportControl.NO_PROXY_SERVICE_VERSION)
                versionResultJson.put("serverurl", requestHttp)
                versionResultJson.put("version", FeatureSupportControl.NO_PROXY_SERVICE_VERSION)

                serverInfo.serverVersion = FeatureSupportControl.NO_PROXY_SERVICE_VERSION
                serverInfo.serverResult = versionResultJson.toString()
                serverInfo.serverurl = requestHttp

                ServerInfoManager.setServerInfo(serverInfo)

                CMPCheckUpdate.check_Zips_M3_Update(status, 10000L, true)
                // Returning here keeps the 302 body from ever reaching toNext.
                return
            }
        } catch (e: Exception) {
        }
        logD(this) {
            t
        }
        CMPCheckUpdate.toNext(status, serverInfo, t)
    }

    override fun onError(e: Throwable) {
        if (e is IOException) {
            // Cancelled or closed sockets (a TLS socket says "socket is closed") report -10086; every
            // other error reports 13.
            if (e.message?.toLowerCase() == "canceled" || e.message?.toLowerCase() == "socket closed" || e.message?.toLowerCase() == "socket is closed") {
                for (listener in CMPCheckUpdate.downloadListeners) {
                    listener.isDownloadError(-10086)
                }
                // Clearing after notifying means the same listeners are not told again by a later
                // error.
                CMPCheckUpdate.downloadListeners.clear()
                CMPCheckUpdate.statusMap.remove(CMPCheckUpdate.DOWNLOAD_KEY)
                return
            }
        }
        for (listener in CMPCheckUpdate.downloadListeners) {
            listener.isDownloadError(CMPCheckUpdate.ERROR_DOWNLOAD)
        }
        CMPCheckUpdate.downloadListeners.clear()
        CMPCheckUpdate.statusMap.remove(CMPCheckUpdate.DOWNLOAD_KEY)
    }

}
