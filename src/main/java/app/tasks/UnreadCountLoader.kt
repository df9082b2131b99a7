/*
 * Relabels the messages button on every unreadCount emission: 3 gives "Wiadomości (3)", while 0
 * gives the bare "Wiadomości".
 */
package app.tasks

import kotlinx.coroutines.CoroutineScope
import pl.sybebex.sartrack.ui.MainActivity

/** The messages button shows how many messages are unread. */
class UnreadCountLoader(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.repo.database.messages().unreadCount().collect { n ->
            activity.binding.btnMessages.text = if (n > 0) "Wiadomości ($n)" else "Wiadomości"
        }
    }
}
