package app.tasks

import kotlinx.coroutines.CoroutineScope
import pl.sybebex.sartrack.ui.MainActivity

class BreakStatusSaver(private val activity: MainActivity, private val status: Int) : suspend (CoroutineScope) -> Unit { override suspend fun invoke(scope: CoroutineScope) {
    // 0 means a break; any other value marks the search finished.
    activity.repo.enqueueStatusUpdate(if (status == 0) "break" else "finished")
} }
