/*
 * Repeats data synchronisation for as long as the coroutine scope is active, waiting the
 * configured interval before each attempt. Each round runs SyncManager.runSync and maps the result
 * to alarms through the service's lastSyncOkAt and offlineAlarmed fields. These fields make the
 * offline warning fire once per outage and the reconnection message appear once on recovery. A
 * Cancelled result clears the saved session context and stops tracking.
 */
package app.checkin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import pl.sybebex.sartrack.SarApp
import pl.sybebex.sartrack.location.TrackingService
import sync.SyncScheduler
import sound.SoundPlayer
import sound.SoundType
import app.sync.SyncManager
import app.sync.Cancelled
import app.sync.Done
import app.sync.Empty
import app.sync.Retry
import app.tasks.NotificationHelper

/** Pętla synchronizacji działająca, dopóki zakres korutyny jest aktywny. */
suspend fun runSyncLoop(scope: CoroutineScope, app: SarApp, service: TrackingService) {
    if (!scope.isActive) return
    var interval = app.session.deviceContext()?.config?.syncIntervalSeconds ?: 15
    // The interval defaults to 15 s and is clamped to 5–300 s: a setting of 2 waits 5000 ms, and a
    // setting of 600 waits 300000 ms.
    delay(interval.coerceIn(5, 300) * 1000L)
    while (true) {
        // A new SyncManager is created for each round.
        val result = SyncManager(service.applicationContext).runSync()
        when (result) {
            is Empty, is Done -> {
                // Empty and Done both count as success and reset the five-minute offline window.
                service.lastSyncOkAt = System.currentTimeMillis()
                if (service.offlineAlarmed) {
                    service.offlineAlarmed = false
                    SoundPlayer.play(0L, SoundType.ONLINE, service.applicationContext)
                    NotificationHelper.showMessage(service.applicationContext, "Łączność przywrócona",
                        "Zaległe dane zostały wysłane do sztabu.")
                }
            }
            is Retry -> {
                // The offline alarm waits until 5 minutes have passed since lastSyncOkAt and fires
                // once until a later success clears offlineAlarmed.
                if (!service.offlineAlarmed
                    && System.currentTimeMillis() - service.lastSyncOkAt > 5 * 60_000L)
                {
                    service.offlineAlarmed = true
                    SoundPlayer.play(0L, SoundType.OFFLINE, service.applicationContext)
                    NotificationHelper.showAlarm(service.applicationContext, "Brak łączności z serwerem",
                        "Pozycje i zgłoszenia są zapisywane w telefonie i zostaną wysłane po odzyskaniu zasięgu.")
                }
            }
            else -> {}
        }
        // Besides the alarm check, a Retry also schedules a sync through SyncScheduler.
        if (result is Retry) {
            SyncScheduler.schedule(service.applicationContext, false)
        } else if (result == Cancelled.INSTANCE) {
            NotificationHelper.showAlarm(service.applicationContext, "Sesja urządzenia unieważniona",
                "Rejestracja zatrzymana. Dane pozostają w telefonie – dołącz ponownie.")
            // Saving a null context makes later deviceContext() reads return nothing, so the
            // location callback drops new fixes.
            app.session.saveContext(null)
            service.stopTracking()
        }
        if (!scope.isActive) return
        // The interval is read again each round, so a config change takes effect at the next wait.
        interval = app.session.deviceContext()?.config?.syncIntervalSeconds ?: 15
        delay(interval.coerceIn(5, 300) * 1000L)
    }
}
