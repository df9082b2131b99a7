/*
 * Hands the given message text to the application repository's enqueueMessage; it does no checking
 * of its own and returns once that call finishes.
 */
package app.tasks

import kotlinx.coroutines.CoroutineScope
import pl.sybebex.sartrack.SarApp
import pl.sybebex.sartrack.ui.MessagesActivity

/** Przekazuje treść wiadomości do repozytorium aplikacji. */
class MessageSendTask(
    private val activity: MessagesActivity,
    private val text: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        val repo = (this.activity.application as SarApp).repo
        repo.enqueueMessage(this.text)
    }
}
