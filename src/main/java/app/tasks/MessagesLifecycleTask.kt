package app.tasks

import androidx.lifecycle.P
import pl.sybebex.sartrack.ui.MessagesActivity

/** Uruchamia [MessagesRefreshTask] przez pomocnika cyklu życia aktywności. */
class MessagesLifecycleTask(
    private val activity: MessagesActivity,
) {
    suspend fun run() {
        // The refresh task is passed as a suspend block here rather than started directly.
        P.g(activity) { MessagesRefreshTask(activity).run() }
    }
}
