package app.tasks

import pl.sybebex.sartrack.data.remote.ValueLabel
import pl.sybebex.sartrack.ui.MainActivity

/** Wybór wartości z listy — od razu przekazuje ją do repozytorium. */
suspend fun SelectValueTask(activity: MainActivity, statuses: List<ValueLabel>, which: Int) {
    // `which` must be a valid index into statuses, otherwise this throws
    // IndexOutOfBoundsException.
    activity.getContainer().enqueueStatusUpdate(statuses[which].value)
}
