/*
 * Starts a spontaneous action through startSpontaneous on IO, then opens MainActivity with the
 * show_sp_code extra and closes the join screen. A false result still moves on to MainActivity and
 * only adds a long toast first. Any exception clears the session and shows its message, or a
 * fallback text if it has none, and the progress bar is hidden in every case.
 */
package app.tasks

import android.content.Intent
import android.view.View
import android.widget.Toast
import app.remote.startSpontaneous
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.sybebex.sartrack.ui.JoinActivity
import pl.sybebex.sartrack.ui.MainActivity

class JoinStartTask(private val activity: JoinActivity, private val serverUrl: String, private val joinCode: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val connected = withContext(Dispatchers.IO) { startSpontaneous(activity.appRegistry(), serverUrl, joinCode) }
            if (!connected) {
                Toast.makeText(activity, "Brak zasięgu – trasa nagrywa się w telefonie, rejestracja nastąpi automatycznie.", Toast.LENGTH_LONG).show()
            }
            activity.startActivity(Intent(activity, MainActivity::class.java).putExtra("show_sp_code", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            activity.finish()
        } catch (e: Exception) {
            // The session is cleared before the error is shown, so a failed start does not leave
            // the session it began with.
            activity.appRegistry().session.clearSession()
            activity.binding.messageView.text = e.message ?: "Nie udało się rozpocząć akcji."
        } finally {
            activity.binding.progressBar.visibility = View.GONE
        }
    }
}
