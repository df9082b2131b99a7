/*
 * Polls the age of the last location fix, read from TrackingService.lastUpdateTime, and escalates
 * in two tiers while the passed scope stays active. Past 30 s it replaces notification 1001 with
 * one that shows the gap in seconds. Past 60 s it plays the GPS_LOST sound and raises an alarm,
 * using the service's gpsLostAlarmed flag so this happens once per outage. A fresh fix clears the
 * flag and plays GPS_RESTORED.
 */
package app.checkin

import android.app.NotificationManager
import app.tasks.NotificationHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import pl.sybebex.sartrack.location.TrackingService
import sound.SoundPlayer
import sound.SoundType

class GpsSignalWatchdog(
    private val service: TrackingService
) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            // The sleep comes before the check, so with 10 s steps an outage is first noticed 30
            // to 40 s after the last fix, and the alarm at 60 to 70 s.
            delay(10_000L)
            val now = System.currentTimeMillis()
            val lastUpdate = TrackingService.lastUpdateTime.value
            val diffMs = now - lastUpdate

            // A lastUpdate of 0 means no fix has arrived yet, so nothing is reported before the
            // first fix; e.g. a fix 45 000 ms ago gives diffSec 45.
            if (lastUpdate > 0L && diffMs > 30_000L) {
                val diffSec = diffMs / 1000L
                val notification = NotificationHelper.buildTrackingNotification(
                    service,
                    "BRAK SYGNAŁU GPS od $diffSec s"
                )
                val nm = service.getSystemService(NotificationManager::class.java)
                nm.notify(1001, notification)
            }

            // gpsLostAlarmed works as a latch so sound and alarm fire once per outage; it clears only
            // below 15 s, and ages of 15 to 60 s change nothing.
            if (lastUpdate > 0L && diffMs > 60_000L && !service.gpsLostAlarmed) {
                service.gpsLostAlarmed = true
                SoundPlayer.play(0L, SoundType.GPS_LOST, service)
                NotificationHelper.showAlarm(
                    service,
                    "Utrata sygnału GPS",
                    "Brak pozycji od ponad minuty. Wyjdź na otwartą przestrzeń."
                )
            } else if (diffMs < 15_000L && service.gpsLostAlarmed) {
                service.gpsLostAlarmed = false
                SoundPlayer.play(0L, SoundType.GPS_RESTORED, service)
            }
        }
    }
}
