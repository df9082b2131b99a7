package app.tasks

import androidx.lifecycle.whenStarted
import pl.sybebex.sartrack.ui.MessagesActivity

/** Uruchamia [MessagesRefreshTask] przez pomocnika cyklu życia aktywności. */
class MessagesLifecycleTask(
    private val activity: MessagesActivity,
) {
    suspend fun run() {
        // The refresh task is passed as a suspend block here rather than started directly.
        activity.whenStarted { MessagesRefreshTask(activity).run() }
    }
}
