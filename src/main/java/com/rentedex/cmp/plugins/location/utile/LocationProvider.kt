/*
 * Shares one AMap location client among any number of registered LocationListener callbacks and
 * turns each fix into the JSON shape each listener's type asks for. startLocation registers a
 * listener, may answer it at once from a result cached within the last minute, and lazily creates
 * and starts the client. The client's listener then fans each fix out to the callbacks and prunes
 * the one-shot listeners that were answered. When an info-type listener waits and the fix lacks
 * address detail, the address is completed through GoogleMapLocationProvider first. stopLocation
 * tears the client down only once no callbacks remain.
 */
package com.rentedex.cmp.plugins.location.utile

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.rentedex.cmp.R
import com.rentedex.cmp.SpeechApp
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile
import com.rentedex.cmp.common.extentions.delay
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONException
import org.json.JSONObject

/**
 * interval is applied only to continuous (non-once) clients, as the spacing between fixes set in
 * initOption.
 */
class LocationProvider(private val interval :Long) {

    /**
     * Created lazily by startLocation and nulled by stopLocation, so options chosen at creation
     * stay in force for every later listener until teardown.
     */
    private var mLocationClient: AMapLocationClient? = null
    /**
     * Holds the last complete result and when it was stored; timestamp 0 means nothing is cached,
     * so the one-minute check fails until a fix is stored.
     */
    private var cacheLast = LocationCache(null,0)

    /**
     * Copy-on-write iteration works on a snapshot, so removals made while results are being
     * delivered don't break the loops.
     */
    private val callbacks: CopyOnWriteArrayList<LocationListener> = CopyOnWriteArrayList<LocationListener>();

    fun startLocation(context: Context, callback: LocationListener) {
        // Continuous listeners may get the cached result at once if it was stored under the same
        // language-country tag (e.g. "zh-CN") less than 60 000 ms ago; the listener is still
        // registered and started below, so it also receives later live fixes.
        if(!callback.isOnce){
            //优化一分钟内重复定位，返回缓存结果。
            if(cacheLast.location?.languageTag==(Locale.getDefault().language + "-" + Locale.getDefault().country)&&(System.currentTimeMillis() - cacheLast.timestamp<1000*60)){
                cacheLast.location?.let { callback.result(it) }
            }
        }
        callbacks.add(callback)
        if (mLocationClient == null) {
            mLocationClient = AMapLocationClient(context)
            // Options come from the first listener only: a one-shot listener arriving first yields
            // a SignIn client with no interval, even if continuous listeners join later.
            mLocationClient?.let { initOption(it, callback.isOnce) }
            mLocationClient?.setLocationListener(object : AMapLocationListener {
                override fun onLocationChanged(location: AMapLocation?) {
                    // errorCode 0 marks a usable fix; anything else goes to the error branch at
                    // the end.
                    if (location != null && location.errorCode == 0) {
                        val result = CMPLocationResult()
                        result.provider = "gaode"
                        result.country = location.country
                        result.province = location.province
                        result.city = location.city
                        result.district = location.district
                        result.addr = location.address
                        result.street = location.street
                        result.latitude = location.latitude
                        result.longitude = location.longitude
                        // The locale tag lets startLocation reject the cache after a language
                        // change.
                        result.languageTag = Locale.getDefault().language + "-" + Locale.getDefault().country

                        // Reverse geocoding runs only when some info-type listener is registered
                        // and isDetailMissing reports the AMap fix as incomplete; coordinate-only
                        // listeners never need it.
                        if (callbacks.any { it.type == LocationListener.TYPE_GETLOCATIONINFO
                            || it.type == LocationListener.TYPE_GETLOCATIONINFO_IGNORE_INFO_EMPTY
                        }&&result.isDetailMissing) {
                            // Coordinate listeners are answered right away because the coordinates
                            // are already known; listeners already answered are skipped.
                            callbacks.filter { it.type == LocationListener.TYPE_GETLOCATION && !it.callBacked }.forEach { listener ->
                                listener.result(result)
                            }

                            // Pruning answered one-shot listeners now keeps them out of the
                            // geocode callbacks below.
                            callbacks.removeAll(callbacks.filter { it.isOnce && it.callBacked })

                            // 通过坐标补全地址信息
                            GoogleMapLocationProvider.locationToStr(
                                result.latitude,
                                result.longitude,
                                object : CMPLocationCallback {
                                    override fun onSuccess(locationResult: CMPLocationResult) {
                                        // languageTag is not overwritten, so the result keeps the
                                        // locale tag set above.
                                        result.run {
                                            provider=locationResult.provider
                                            country=locationResult.country
                                            addr=locationResult.addr
                                            province=locationResult.province
                                            city=locationResult.city
                                            district=locationResult.district
                                            street=locationResult.street
                                            latitude=locationResult.latitude
                                            longitude=locationResult.longitude
                                        }

                                        // Filtered by type only, so continuous info listeners that
                                        // were already answered get the completed address again.
                                        callbacks.filter { it.type != LocationListener.TYPE_GETLOCATION }
                                            .forEach { listener ->
                                                listener.result(result)
                                            }

                                        callbacks.removeAll(callbacks.filter { it.isOnce && it.callBacked })
                                        cacheLast.location = result
                                        cacheLast.timestamp = System.currentTimeMillis()
                                        // Passing null removes no listener; the client is
                                        // destroyed only if pruning left the list empty, e.g. when
                                        // every remaining listener was one-shot.
                                        stopLocation(null)
                                    }

                                    override fun onError(msg: String) {
                                        callbacks.filter { !it.callBacked  }.forEach { listener-> listener.error(msg) }
                                        callbacks.removeAll(callbacks.filter { it.isOnce && it.callBacked })
                                        stopLocation(null)
                                    }
                                })
                        } else {
                            // On this path address detail is complete or not needed, so every
                            // listener except answered one-shots gets the AMap result and it
                            // becomes the cache.
                            callbacks.filter { !(it.isOnce && it.callBacked) }.forEach { listener ->
                                listener.result(result)
                            }

                            callbacks.removeAll(callbacks.filter { it.isOnce && it.callBacked })
                            cacheLast.location = result
                            cacheLast.timestamp = System.currentTimeMillis()
                        }
                    }else{
                        callbacks.filter { !it.callBacked  }.forEach { listener-> listener.error(location!!.errorInfo) }
                        callbacks.removeAll(callbacks.filter { it.isOnce && it.callBacked })
                        stopLocation(null)
                    }
                }
            })
        }
        mLocationClient?.startLocation()
    }


    /**
     * When no callbacks remain, the client is stopped, destroyed and cleared, so the next
     * startLocation builds and configures a fresh one.
     */
    fun stopLocation(listener: LocationListener?){
        callbacks.remove(listener)
        if(callbacks.size==0){
            mLocationClient?.let {
                it.stopLocation()
                it.onDestroy()
                mLocationClient = null
            }
        }
    }

    /**
     * Geocoded address language is Chinese whenever the default language is "zh" (zh-TW as well as
     * zh-CN); any other language gives English.
     */
    private fun initOption(mLocationClient: AMapLocationClient,isOnce:Boolean) {
        val option = AMapLocationClientOption().apply {
            if(isOnce){
                locationPurpose = AMapLocationClientOption.AMapLocationPurpose.SignIn
            }else{
                locationPurpose =
                    AMapLocationClientOption.AMapLocationPurpose.Sport
                interval = this@LocationProvider.interval
            }

            val currentLanguage = Locale.getDefault().language
            geoLanguage = if(currentLanguage.lowercase(Locale.getDefault()) == "zh")
                AMapLocationClientOption.GeoLanguage.ZH
            else
                AMapLocationClientOption.GeoLanguage.EN
        }
        mLocationClient.setLocationOption(option)
    }

    /**
     * After 2000 ms, updates are stopped only if no listener is still "resume"; the client is kept
     * rather than destroyed, so onResume can restart it.
     */
    fun onPause(locationListener: LocationProvider.LocationListener){
        locationListener.status="pause"
        //延迟两秒，若没有处于前台的监听则停止定位
        delay(2000){
            if(!callbacks.any { it.status=="resume" }){
                mLocationClient?.stopLocation()
            }
        }
    }

    /**
     * Restarts updates unconditionally, but does nothing once stopLocation has destroyed and
     * cleared the client.
     */
    fun onResume(locationListener: LocationProvider.LocationListener){
        locationListener.status="resume"
        mLocationClient?.startLocation()
    }
    /**
     * type picks the JSON shape built in result; isOnce marks listeners that are pruned after
     * their first answer.
     */
    abstract class LocationListener(val type: Int,val isOnce:Boolean) {

        /**
         * Set only by result, never by error, and read by the delivery and pruning filters.
         */
        var callBacked = false
        /**
         * Holds "resume" or "pause"; the delayed check in onPause looks for any "resume".
         */
        var status = "resume"

        abstract fun success(result: String)
        abstract fun success(json: JSONObject)
        abstract fun error(error: String)
        abstract fun error(json: JSONObject)

        companion object {
            const val TYPE_GETLOCATIONINFO = 0
            const val TYPE_GETLOCATIONINFO_IGNORE_INFO_EMPTY = 1
            const val TYPE_GETLOCATION = 2
        }

        /**
         * callBacked is set at the end even when the JSON step failed or the type matches no
         * branch.
         */
        fun result(locationResult: CMPLocationResult) {
            val resultJson = JSONObject()
            val coordinate = JSONObject()
            when(type){
                TYPE_GETLOCATIONINFO,TYPE_GETLOCATIONINFO_IGNORE_INFO_EMPTY->{
                    try {
                        resultJson.put("lbsAddr", locationResult.addr)
                        resultJson.put("category", "2")
                        resultJson.put("lbsProvince", locationResult.province)
                        resultJson.put("lbsTown", locationResult.district)
                        // On Android's org.json, putting a null value removes the key, so
                        // createDate, lbsComment and lbsContinent are absent from the output
                        // rather than JSON null.
                        resultJson.put("createDate", null)
                        resultJson.put("lbsComment", null)
                        resultJson.put("lbsStreet", locationResult.street)
                        // Coordinates go out as strings here (39.9 becomes "39.9"), unlike the
                        // numeric coordinate object below.
                        resultJson.put("lbsLatitude", locationResult.latitude.toString())
                        resultJson.put("lbsCountry", locationResult.country)
                        resultJson.put("lbsContinent", null)
                        resultJson.put("lbsLongitude", locationResult.longitude.toString())
                        resultJson.put("lbsCity", locationResult.city)
                        resultJson.put("provider", locationResult.provider)
                        success(resultJson)
                    }  catch (e: JSONException) {
                        e.printStackTrace()
                        error(CMPToJsErrorEntityUtile.creatError(28001, SpeechApp.getInstance().getString(R.string.convert_format_error), "位置格式转化失败"))
                    }
                }
                TYPE_GETLOCATION->{
                    try {
                        // Numeric put rejects NaN or infinite doubles with JSONException, which
                        // lands in the catch and reports error 28001.
                        coordinate.put("latitude", locationResult.latitude)
                        coordinate.put("longitude", locationResult.longitude)
                        val answer = JSONObject()
                        answer.put("coordinate", coordinate)
                        success(answer)
                    }catch (e: JSONException) {
                        e.printStackTrace()
                        error(CMPToJsErrorEntityUtile.creatError(28001, SpeechApp.getInstance().getString(R.string.convert_format_error), "位置格式转化失败"))
                    }
                }
            }
            callBacked = true
        }
    }



}
