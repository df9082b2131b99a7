/*
 * Turns each GnssStatus callback into three volatile fields that other threads can read without
 * locking. onSatelliteStatusChanged overwrites all three from the latest status, and onStopped
 * sets them back to null. stop unregisters gnssCallback from the LocationManager only while
 * registered is true.
 */
package app.checkin

import android.content.Context
import android.location.GnssStatus
import android.location.LocationManager

/**
 * Keeps the latest GNSS satellite counts for the status reports: satellites used in the fix,
 * satellites in view, and the constellations of the used ones.
 */
class GnssMonitor(val context: Context) {
    var registered = false
    @Volatile var satsUsed: Int? = null
    @Volatile var satsVisible: Int? = null
    @Volatile var constellations: String? = null

    val gnssCallback = object : GnssStatus.Callback() {
        override fun onSatelliteStatusChanged(status: GnssStatus) {
            // Indices run from 0 until satelliteCount; with 12 in view and 7 marked usedInFix,
            // satsUsed becomes 7 and satsVisible 12.
            val used = (0 until status.satelliteCount).filter { status.usedInFix(it) }
            satsUsed = used.size
            satsVisible = status.satelliteCount
            // Names are deduplicated in index order, so used GPS, GPS, Galileo gives
            // "GPS,Galileo"; with no used satellites the empty string is stored as null.
            constellations = used.map { constellationName(status.getConstellationType(it)) }
                .distinct().joinToString(",").ifEmpty { null }
        }

        override fun onStopped() {
            satsUsed = null
            satsVisible = null
            constellations = null
        }
    }

    private fun constellationName(type: Int) = when (type) {
        GnssStatus.CONSTELLATION_GPS -> "GPS"
        GnssStatus.CONSTELLATION_GLONASS -> "GLONASS"
        GnssStatus.CONSTELLATION_GALILEO -> "Galileo"
        GnssStatus.CONSTELLATION_BEIDOU -> "BeiDou"
        GnssStatus.CONSTELLATION_QZSS -> "QZSS"
        GnssStatus.CONSTELLATION_SBAS -> "SBAS"
        GnssStatus.CONSTELLATION_IRNSS -> "IRNSS"
        else -> "?"
    }

    /** Called from both stopTracking and onDestroy, so a second call does nothing. */
    fun stop() {
        if (registered) context.getSystemService(LocationManager::class.java)?.unregisterGnssStatusCallback(gnssCallback)
        registered = false
    }
}
