/*
 * Collects lastSos until the scope is cancelled, storing each row on the activity (null when no
 * SOS exists) before refreshing the banner.
 */
package app.tasks

import kotlinx.coroutines.CoroutineScope
import pl.sybebex.sartrack.ui.MainActivity

/** The newest SOS in the outbox is the one the banner shows. */
class LastSosLoader(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.repo.database.outbox().lastSos().collect {
            activity.lastSos = it
            activity.refreshSosBanner()
        }
    }
}
