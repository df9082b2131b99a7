/*
 * Enqueues the fixed "in_field" status update through the activity's repository when invoked as a
 * coroutine block.
 */
package app.tasks

import kotlinx.coroutines.CoroutineScope
import pl.sybebex.sartrack.ui.MainActivity

class FieldStatusSaver(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit { override suspend fun invoke(scope: CoroutineScope) {
    activity.repo.enqueueStatusUpdate("in_field")
} }
