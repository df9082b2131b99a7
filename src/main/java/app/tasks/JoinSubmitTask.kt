/*
 * Joins by operation id, team id and PIN, and sends these in a JoinRequest along with the device
 * id, model, a fixed app version and the saved team proposal. JoinServerCoroutine runs the request
 * on IO.
 */
package app.tasks

import android.os.Build
import app.remote.JoinServerCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.sybebex.sartrack.data.remote.JoinRequest
import pl.sybebex.sartrack.ui.JoinActivity
import java.util.Locale
import prefs.savedTeamName
import prefs.savedTeamType

class JoinSubmitTask(private val activity: JoinActivity, private val operationId: String, private val teamId: String, private val pin: String) : suspend () -> Unit {
    override suspend fun invoke() {
        val repo = activity.appRegistry()
        // The server address is read from serverInput at call time, not passed in. Failures
        // propagate to the caller.
        withContext(
            Dispatchers.IO) {
            JoinServerCoroutine(
                activity.binding.serverInput.text.toString().trim(),
                repo,
                JoinRequest(
                    operation = operationId.trim().uppercase(Locale.ROOT),
                    team = teamId.trim().uppercase(Locale.ROOT),
                    pin = pin.trim(),
                    deviceId = repo.session.deviceId(),
                    deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}",
                    appVersion = "1.2.2",
                    proposedName = savedTeamName(repo.app).ifBlank { null },
                    proposedType = savedTeamType(repo.app)
                )
            ).run()
        }
    }
}
