package app.tasks

import pl.sybebex.sartrack.ui.MainActivity

suspend fun BreakStatusSaver(activity: MainActivity, status: Int) {
    // 0 means a break; any other value marks the search finished.
    activity.getContainer().enqueueStatusUpdate(if (status == 0) "break" else "finished")
}
