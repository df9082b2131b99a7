package pl.sybebex.sartrack.sync

import android.content.Context

import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters

import app.sync.Cancelled
import app.sync.Done
import app.sync.Empty
import app.sync.Retry
import app.sync.SyncManager

import app.tasks.NotificationHelper

import pl.sybebex.sartrack.R
import pl.sybebex.sartrack.SarApp

/**
 * WorkManager worker responsible for offline data synchronisation.
 *
 * Retry strategy:
 * A [Retry] result returns [Result.retry] while the run attempt count is below 1000;
 * after that [Result.failure] is returned.
 */
class SyncWorker(
    ctx: Context,
    params: WorkerParameters
) : CoroutineWorker(ctx, params) {

    override suspend fun doWork(): Result {
        val result = SyncManager(applicationContext).runSync()
        return when (result) {
            is Retry -> {if (runAttemptCount < 1000) { Result.retry() } else { Result.failure() }}
            is Done -> {Result.success()}
            is Cancelled -> {
                // Device session was revoked: stop retrying, unsent data stays on the phone.
                NotificationHelper.showMessage(applicationContext, "Sesja urządzenia unieważniona", "Dołącz ponownie do akcji. Niewysłane dane pozostają w telefonie.")
                val app = applicationContext as SarApp
                // Clearing the saved device context forces a rejoin; failure stops WorkManager
                // from retrying.
                app.session.saveContext(null)
                Result.failure()
            }
            // Nothing to send counts as success.
            is Empty -> {/* Do nothing */Result.success()}
        }
    }

    /**
     * Powiadomienie reprezentujące pracę w tle, gdy WorkManager uruchamia ją na pierwszym planie.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        val notification = NotificationCompat.Builder(applicationContext, "tracking").setSmallIcon(R.drawable.ic_notification).setContentTitle("Wysyłanie danych…").setOngoing(true).build()
        // Id 4242 is separate from the tracking service's 1001, so both notifications can be shown
        // together.
        return ForegroundInfo(4242, notification)
    }
}
