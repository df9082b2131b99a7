/*
 * Enqueues one SyncWorker run that waits for any connected network.
 */
package sync

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import pl.sybebex.sartrack.sync.SyncWorker

/**
 * Requests one sync as soon as a network is available. A newer request replaces a waiting one,
 * so data queued by a local action does not wait out an earlier retry's backoff.
 */
object SyncScheduler {
    @JvmStatic
    fun schedule(ctx: Context, urgent: Boolean) {
        val request = OneTimeWorkRequestBuilder<SyncWorker>()
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
        // Urgent requests ask to run expedited. Once the app's expedited quota is used up, the
        // work still runs as ordinary work instead of being rejected.
        if (urgent) request.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
        // Every request uses the unique name "sync-now" with REPLACE, which cancels any earlier
        // job of that name, so only the newest request remains.
        WorkManager.getInstance(ctx).enqueueUniqueWork("sync-now", ExistingWorkPolicy.REPLACE, request.build())
    }
}
