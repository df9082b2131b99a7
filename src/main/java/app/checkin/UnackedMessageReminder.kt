/*
 * Every 15 s, re-evaluates check-in status and plays a reminder sound while any required message
 * is still unacknowledged.
 */
package app.checkin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import pl.sybebex.sartrack.SarApp
import pl.sybebex.sartrack.location.TrackingService
import sound.SoundPlayer
import sound.SoundType

class UnackedMessageReminder(
    private val service: TrackingService,
    private val app: SarApp
) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            delay(15_000L)
            // Each step has its own runCatching, so a failure in one neither skips the other nor
            // ends the loop.
            runCatching { CheckinManager.evaluateCheckin(service.applicationContext) }
            runCatching {
                val count = app.database.messages().unackedRequiredCount()
                if (count > 0) {
                    SoundPlayer.play(29000L, SoundType.REMINDER, service.applicationContext)
                }
            }
        }
    }
}
