package app.tasks

import androidx.lifecycle.whenStarted
import pl.sybebex.sartrack.ui.MainActivity

/** Uruchamia zadanie MainActivity, gdy jest ona w stanie STARTED. */
suspend fun LifecycleStartJob(activity: MainActivity) {
    // whenStarted pauses the block while the activity is below STARTED.
    activity.whenStarted {
        StartedScopeTask(activity)
    }
}
