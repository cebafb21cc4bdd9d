/*
 * Reverse-geocodes one coordinate pair on a new background thread, because Geocoder lookups block,
 * and fills a CMPLocationResult marked "google". Success and each failure, whether no address or
 * any exception, are posted through the main-looper handler, so the callback never runs on the
 * worker thread.
 */
package com.rentedex.cmp.plugins.location.utile

import android.location.Geocoder
import android.os.Handler
import android.os.Looper
import com.rentedex.cmp.SpeechApp
import java.util.Locale

/** The address of coordinates from the device's geocoder (Google's service on most devices), in the device language. */
object GoogleMapLocationProvider {
    private val main = Handler(Looper.getMainLooper())

    /** Answers on the main thread. */
    fun locationToStr(latitude: Double, longitude: Double, callback: CMPLocationCallback) {
        Thread {
            try {
                @Suppress("DEPRECATION")
                val address = Geocoder(SpeechApp.getInstance(), Locale.getDefault()).getFromLocation(latitude, longitude, 1)?.firstOrNull()
                if (address == null) {
                    main.post { callback.onError("no address at $latitude,$longitude") }
                    return@Thread
                }
                val result = CMPLocationResult().apply {
                    provider = "google"
                    country = address.countryName
                    province = address.adminArea
                    // City falls back to the sub-administrative area when the geocoder gives no
                    // locality, which helps keep isDetailMissing false for such places.
                    city = address.locality ?: address.subAdminArea
                    district = address.subLocality
                    street = address.thoroughfare
                    addr = address.getAddressLine(0)
                    this.latitude = latitude
                    this.longitude = longitude
                }
                main.post { callback.onSuccess(result) }
            } catch (e: Exception) {
                main.post { callback.onError(e.toString()) }
            }
        }.start()
    }
}
