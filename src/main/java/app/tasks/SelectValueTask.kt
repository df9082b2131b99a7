package app.tasks

import kotlinx.coroutines.CoroutineScope
import pl.sybebex.sartrack.data.remote.ValueLabel
import pl.sybebex.sartrack.ui.MainActivity

/** Wybór wartości z listy — od razu przekazuje ją do repozytorium. */
class SelectValueTask(private val activity: MainActivity, private val statuses: List<ValueLabel>, private val which: Int) : suspend (CoroutineScope) -> Unit { override suspend fun invoke(scope: CoroutineScope) {
    // `which` must be a valid index into statuses, otherwise this throws
    // IndexOutOfBoundsException.
    activity.repo.enqueueStatusUpdate(statuses[which].value)
} }
