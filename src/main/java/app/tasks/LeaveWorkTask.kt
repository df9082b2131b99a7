/*
 * Leaves the operation: it logs out on the IO dispatcher, cancels periodic sync work, opens the
 * join screen and finishes this activity.
 */
package app.tasks

import android.content.Intent
import androidx.work.WorkManager
import app.remote.LogoutCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.sybebex.sartrack.ui.JoinActivity
import pl.sybebex.sartrack.ui.MainActivity

class LeaveWorkTask(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit { override suspend fun invoke(scope: CoroutineScope) {
    val repo = activity.repo
    // withContext suspends until logout completes, so navigation happens only after it.
    withContext(Dispatchers.IO) { LogoutCoroutine(repo).run() }
    WorkManager.getInstance(activity).cancelUniqueWork("sync-periodic")
    activity.startActivity(Intent(activity, JoinActivity::class.java))
    activity.finish()
} }
