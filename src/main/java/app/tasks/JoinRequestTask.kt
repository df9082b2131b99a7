/*
 * Sends a QR-token join request. It builds a JoinRequest from the session device id, manufacturer
 * and model, the token, a fixed app version and the saved team proposal, then runs
 * JoinServerCoroutine on IO. Nothing is caught here, so failures reach the caller, whose shape
 * matches the joinCall that JoinCompleteTask takes.
 */
package app.tasks

import android.os.Build
import app.remote.JoinServerCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.sybebex.sartrack.data.remote.JoinRequest
import pl.sybebex.sartrack.ui.JoinActivity
import prefs.savedTeamName
import prefs.savedTeamType

class JoinRequestTask(private val activity: JoinActivity, private val serverUrl: String, private val qrToken: String) : suspend () -> Unit {
    override suspend fun invoke() {
        val repo = activity.appRegistry()
        withContext(Dispatchers.IO) { JoinServerCoroutine(serverUrl, repo, JoinRequest(
            deviceId = repo.session.deviceId(),
            deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}",
            qrToken = qrToken,
            appVersion = "1.2.2",
            proposedName = savedTeamName(repo.app).ifBlank { null },
            proposedType = savedTeamType(repo.app)
        )).run() }
    }
}
