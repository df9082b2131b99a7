/*
 * Sends an SOS with the best location available. It starts from the tracking service's last fix.
 * When fine location permission is granted and that fix is missing or older than 15 seconds, it is
 * replaced by a fresh fix, limited to a 5-second wait. Coordinates, accuracy and age are then
 * handed to SosTrigger on the IO dispatcher. All of them are null when no location exists.
 */
package app.tasks

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.remote.SosTrigger
import com.google.android.gms.tasks.CancellationTokenSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import pl.sybebex.sartrack.location.TrackingService
import pl.sybebex.sartrack.ui.MainActivity

suspend fun sendSosWithLocation(activity: MainActivity) {
    var location = TrackingService.lastLocation.value
    val granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    val needFix = location == null || System.currentTimeMillis() - location.time > 15000L
    // Ask for a fresh fix only when permitted and the last known one is missing or stale
    val freshFix = if (granted && needFix) {
        val tokenSource = CancellationTokenSource()
        withTimeoutOrNull(5000L) {
            loadCurrentLocation(activity, tokenSource)
        }.also { result ->
            if (result == null) {
                // A null here means either a timeout or no fix; cancelling the token stops the
                // pending location request in both cases.
                tokenSource.cancel()
            }
        }
    } else {
        null
    }
    if (freshFix != null) {
        location = freshFix
    }

    val repo = activity.repo
    val lat = location?.latitude
    val lng = location?.longitude
    val accuracy = location?.accuracy
    // Age comes from the chosen fix's own time and is truncated by integer division, so a fix
    // taken 42,500 ms ago gives 42.
    val ageSeconds = location?.let { (System.currentTimeMillis() - it.time) / 1000 }

    withContext(Dispatchers.IO) {
        SosTrigger(lat, lng, accuracy, ageSeconds, repo)()
    }
}
