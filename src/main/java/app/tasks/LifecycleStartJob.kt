package app.tasks

import androidx.lifecycle.whenStarted
import kotlinx.coroutines.CoroutineScope
import pl.sybebex.sartrack.ui.MainActivity

/** Uruchamia zadanie MainActivity, gdy jest ona w stanie STARTED. */
@Suppress("UNCHECKED_CAST")
suspend fun runLoadersWhenStarted(activity: MainActivity) {
    // whenStarted pauses the block while the activity is below STARTED.
    activity.whenStarted {
        (MainLoadLauncher(activity, null) as suspend CoroutineScope.() -> Unit)(this)
    }
}
