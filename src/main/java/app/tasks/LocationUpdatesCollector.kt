/*
 * Collects TrackingService.lastLocation until the scope is cancelled. A null fix or a map that is
 * not following leaves the centre alone, but updateTargetInfo still runs on every emission, null
 * included.
 */
package app.tasks

import kotlinx.coroutines.CoroutineScope
import org.osmdroid.util.GeoPoint
import pl.sybebex.sartrack.location.TrackingService
import pl.sybebex.sartrack.ui.MainActivity

/** Each new fix recentres a following map and updates the target line and its distance text. */
class LocationUpdatesCollector(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        TrackingService.lastLocation.collect { loc ->
            if (loc != null && activity.mapFollowing) activity.binding.map.controller.setCenter(GeoPoint(loc.latitude, loc.longitude))
            activity.updateTargetInfo()
        }
    }
}
