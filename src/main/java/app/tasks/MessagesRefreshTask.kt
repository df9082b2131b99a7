/*
 * Marks messages as read in the repository, then collects the local messages stream and passes
 * every emitted list to the activity's showMessages, suspending while collection continues.
 */
package app.tasks

import kotlinx.coroutines.CoroutineScope
import pl.sybebex.sartrack.SarApp
import pl.sybebex.sartrack.ui.MessagesActivity

/** Obserwuje listę wiadomości z lokalnej bazy danych. */
class MessagesRefreshTask(
    private val activity: MessagesActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        (activity.application as SarApp).repo.markMessagesRead()
        val messages = (activity.application as SarApp).repo.database.messages().all()
        messages.collect { list -> activity.showMessages(list) }
    }
}
