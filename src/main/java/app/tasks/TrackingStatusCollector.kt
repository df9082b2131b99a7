/*
 * Every value of TrackingService.isRunning, the first included, calls refreshStatusBar; the
 * Boolean itself is not passed on.
 */
package app.tasks

import kotlinx.coroutines.CoroutineScope
import pl.sybebex.sartrack.location.TrackingService
import pl.sybebex.sartrack.ui.MainActivity

/** The status bar follows the tracking service starting and stopping. */
class TrackingStatusCollector(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        TrackingService.isRunning.collect { activity.refreshStatusBar() }
    }
}
