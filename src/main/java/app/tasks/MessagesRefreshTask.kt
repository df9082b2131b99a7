package app.tasks

import pl.sybebex.sartrack.SarApp
import pl.sybebex.sartrack.ui.MessagesActivity
import support.MessageAlerts

/** Obserwuje listę wiadomości z lokalnej bazy danych. */
class MessagesRefreshTask(
    private val activity: MessagesActivity,
) {
    suspend fun run() {
        // Alerts are updated before collecting, because collect does not return while the flow
        // stays active.
        MessageAlerts.update(activity, false)
        val messages = (activity.application as SarApp).repo.queue.messages().all()
        messages.collect { list -> activity.showMessages(list) }
    }
}
