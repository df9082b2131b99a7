/*
 * Collects the archive's operation stream into a HistoryFlowCollector, which keeps the shared list
 * reference current and rebuilds the list view's adapter on each emission; run suspends for as
 * long as collection lasts.
 */
package app.tasks

import android.widget.ListView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import pl.sybebex.sartrack.data.local.ArchiveOpEntity
import pl.sybebex.sartrack.ui.HistoryActivity

/** Zbiera listę tras z lokalnego archiwum i przekazuje ją do [HistoryFlowCollector]. */
class HistoryLoader(
    private val activity: HistoryActivity,
    private val listRef: Ref.ObjectRef<List<ArchiveOpEntity>>,
    private val listView: ListView,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        val dao = activity.appRegistry().database.archive()
        dao.ops().collect(HistoryFlowCollector(listRef, listView, activity))
    }
}
