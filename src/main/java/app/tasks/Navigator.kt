/*
 * Clears SoundPlayer's repeating sound, sets the target, then turns following on, which makes
 * LocationUpdatesCollector recentre the map on every later fix.
 */
package app.tasks

import org.osmdroid.util.GeoPoint
import pl.sybebex.sartrack.ui.MainActivity
import sound.SoundPlayer

/** Leads the map to a place (an SOS site, the base): silences the alarm, sets the target, follows the own position. */
object Navigator {
    fun navigateTo(lat: Double, lng: Double, title: String, activity: MainActivity) {
        SoundPlayer.repeatingSound = null
        activity.setTarget(GeoPoint(lat, lng), title)
        activity.mapFollowing = true
    }
}
