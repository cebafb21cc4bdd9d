package com.rentedex.cmp.plugins.location.utile

/** A located position with its address, from whichever provider found it. */
class CMPLocationResult {
    var provider: String? = null
    var country: String? = null
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var addr: String? = null
    var street: String? = null
    /** The locale the address was written in, language-COUNTRY. */
    var languageTag: String? = null
    var latitude: Double = 0.0
    var longitude: Double = 0.0

    /** No address to show: it must be looked up from the coordinates. */
    val isDetailMissing: Boolean
        get() = addr.isNullOrEmpty() || city.isNullOrEmpty()
}

/** The last complete fix and when it was found. */
data class LocationCache(var location: CMPLocationResult?, var timestamp: Long)

interface CMPLocationCallback {
    fun onSuccess(locationResult: CMPLocationResult)
    fun onError(msg: String)
}
