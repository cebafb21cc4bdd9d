/*
 * Sends the app list as JSON in a POST to checkUrl. It then emits the response body and
 * completion, or emits any exception as an error. When isAutoLogin is set and the session has a
 * token, the cookie value from Set-Cookie is written into the session if it differs. All response
 * headers are also cached through HeaderUtile.
 */
package com.rentedex.cmp.manager.updateapp

import com.rentedex.cmp.common.extentions.toJson
import com.rentedex.cmp.common.utils.StringUtils
import com.rentedex.cmp.lib_http.cookie.CookieManager
import com.rentedex.cmp.lib_http.utile.HeaderUtile
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil
import com.rentedex.cmp.m3_base.db.`object`.not_realm.AppBean
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class CheckZipsM3UpdateSubscriber(private val checkUrl: String, private val apps: List<AppBean>, private val timeout: Long, private val isAutoLogin: Boolean) : ObservableOnSubscribe<String> {

    override fun subscribe(emitter: ObservableEmitter<String>) {
        try {
            var hander = HeaderUtile.getDefHander()
            val response = OkHttpRequestUtil.postSyncResponse(true, checkUrl, apps.toJson(), timeout, "application/json", hander, false)
            if (isAutoLogin && CookieManager.getSession() != null) {
                val session = CookieManager.getSession()
                if (!StringUtils.isEmpty(session.token)) {
                    val set_cookie = response.header("Set-Cookie")
                    // With no Set-Cookie header, neither the session nor the header cache is
                    // touched.
                    if (set_cookie != null) {
                        // For "JSESSIONID=abc; Path=/" or "JSESSIONID=abc" this gives "abc".
                        val start = set_cookie.indexOf("=") + 1
                        val end = if (set_cookie.contains(";")) set_cookie.indexOf(";") else set_cookie.length
                        val jsessionid = set_cookie.substring(start, end)
                        val ss = CookieManager.getSession()
                        // The session is saved only when the value actually changed.
                        if (ss != null && ss.jsessionId != jsessionid) {
                            ss.jsessionId = jsessionid
                            CookieManager.setSession(ss)
                        }
                        // Headers are cached as a multimap whether or not the session id changed.
                        HeaderUtile.setCacheMapHander(response.headers().toMultimap())
                    }
                }
            }
            val body = response.body()
            // A missing body becomes an empty string. The observer's JSON parse then fails on it,
            // so it goes straight to toNext.
            val rel = if (body == null) "" else body.string()
            emitter.onNext(rel)
            emitter.onComplete()
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}
