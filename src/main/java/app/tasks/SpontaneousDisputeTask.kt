/*
 * Reads the optional message from the EditText on the caller's thread and sends it through
 * sendSpontaneousDispute on the IO dispatcher. It then shows a success toast or a retry toast, and
 * leaves the input field unchanged either way.
 */
package app.tasks

import android.widget.EditText
import app.remote.sendSpontaneousDispute
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.sybebex.sartrack.ui.MainActivity

/**
 * Wysyłka zgłoszenia do administratora z opcjonalną wiadomością; wynik
 * pokazywany jest w toaście.
 */
class SpontaneousDisputeTask(private val activity: MainActivity, private val input: EditText) : suspend (CoroutineScope) -> Unit { override suspend fun invoke(scope: CoroutineScope) {
    // repo is read before the dispatcher switch, so the IO block only captures it.
    val repo = activity.repo
    // Empty or whitespace-only input is sent as null, meaning no message.
    val message = input.text.toString().ifBlank { null }
    // Runs off the main thread; the returned flag only selects the toast text.
    val sent = withContext(Dispatchers.IO) { sendSpontaneousDispute(repo, message) }
    activity.showToast(if (sent) "Zgłoszono administratorowi systemu" else "Brak połączenia – spróbuj ponownie")
} }
