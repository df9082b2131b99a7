/*
 * Combines the two pending-count flows. combine emits only after each flow has emitted once, and
 * then on every change of either. The SumSuspendLambda result is assigned to
 * activity.pendingCount.
 */
package app.tasks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine
import pl.sybebex.sartrack.ui.MainActivity

/** Queued GPS points plus queued outbox rows: the status bar's "do wysłania" count. */
class PendingCountsLoader(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        val db = activity.repo.database
        combine(db.gps().pendingCount(), db.outbox().pendingCount(), SumSuspendLambda(3, null) as suspend (Int, Int) -> Int)
            .collect { activity.pendingCount = it }
    }
}
