/*
 * Sends the team name and type proposal through SuspendTeamProposal on IO. A toast then reports
 * the boolean result: true shows a sent message, and false shows a no-connection retry message.
 * Exceptions are not caught here and propagate to the caller.
 */
package app.tasks

import android.widget.EditText
import android.widget.Toast
import app.remote.SuspendTeamProposal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.sybebex.sartrack.SarApp
import pl.sybebex.sartrack.ui.SettingsActivity

class SettingsSendTask(private val activity: SettingsActivity, private val nameInput: EditText, private val teamType: String?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val repo = (activity.application as SarApp).repo
        // Runs on IO. Input that is blank after trimming is passed as null, and teamType is passed
        // unchanged.
        val ok = withContext(Dispatchers.IO) { SuspendTeamProposal(repo, nameInput.text.toString().trim().takeIf { it.isNotBlank() }, teamType)() }
        // The toast runs after withContext returns, back on the caller's dispatcher.
        Toast.makeText(activity, if (ok) "Wysłano do sztabu" else "Brak połączenia – spróbuj ponownie", Toast.LENGTH_SHORT).show()
    }
}
