/*
 * Receives each emitted list of archived operations, stores it in the shared reference and
 * installs a fresh adapter built on that reference, so every emission replaces the list view's
 * adapter.
 */
package app.tasks

import android.widget.ListView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import pl.sybebex.sartrack.data.local.ArchiveOpEntity
import pl.sybebex.sartrack.ui.HistoryActivity

/** Zapamiętuje bieżącą listę tras i podpina do niej nowy adapter listy. */
class HistoryFlowCollector(
    private val listRef: Ref.ObjectRef<List<ArchiveOpEntity>>,
    private val listView: ListView,
    private val activity: HistoryActivity,
) : FlowCollector<List<ArchiveOpEntity>> {

    override suspend fun emit(value: List<ArchiveOpEntity>) {
        listRef.element = value
        listView.adapter = HistoryAdapter(activity, listRef)
    }
}
