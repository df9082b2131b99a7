/*
 * Enqueues a status update chosen by `which` through the activity's repository when invoked as a
 * coroutine block.
 */
package app.tasks

import kotlinx.coroutines.CoroutineScope
import pl.sybebex.sartrack.ui.MainActivity

class BreakStatusSaver(private val activity: MainActivity, private val which: Int) : suspend (CoroutineScope) -> Unit { override suspend fun invoke(scope: CoroutineScope) {
    // A `which` of 0 sends "break", and any other value, such as 1, sends "finished".
    activity.repo.enqueueStatusUpdate(if (which == 0) "break" else "finished")
} }
