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

class JoinSubmitTask(private val activity: JoinActivity, private val lastName: String, private val firstName: String, private val code: String) : suspend () -> Unit {
    override suspend fun invoke() {
        val repo = activity.appRegistry()
        // The first argument is read from identifierInput at call time, not from code. Failures
        // propagate to the caller.
        withContext(
            Dispatchers.IO) {
            JoinServerCoroutine(
                activity.binding.identifierInput.text.toString().trim(),
                repo,
                JoinRequest(
                    operation = lastName.trim().uppercase(Locale.ROOT),
                    team = firstName.trim().uppercase(Locale.ROOT),
                    pin = code.trim(),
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
