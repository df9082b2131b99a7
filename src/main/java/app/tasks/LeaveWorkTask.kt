package app.tasks

import android.content.Intent
import androidx.work.WorkManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.sybebex.sartrack.ui.JoinActivity
import pl.sybebex.sartrack.ui.MainActivity

internal suspend fun LeaveWorkTask(activity: MainActivity) {
    val repo = activity.getContainer()
    // Runs on the IO dispatcher and finishes before periodic sync is cancelled.
    withContext(Dispatchers.IO) { CameraOptions(repo) }
    WorkManager.getInstance(activity).cancelUniqueWork("sync-periodic")
    activity.startActivity(Intent(activity, JoinActivity::class.java))
    // Finishing removes this screen, so Back does not return to it.
    activity.finish()
}
