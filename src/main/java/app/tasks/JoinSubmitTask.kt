package app.tasks

import android.os.Build
import app.remote.JoinServerCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.sybebex.sartrack.data.remote.JoinRequest
import pl.sybebex.sartrack.ui.JoinActivity
import java.util.Locale

class JoinSubmitTask(private val activity: JoinActivity, private val lastName: String, private val firstName: String, private val code: String) : suspend () -> Unit {
    override suspend fun invoke() {
        val repo = activity.repo
        // The first argument is read from codeInput at call time, not from code. Failures
        // propagate to the caller.
        withContext(
            Dispatchers.IO,
            JoinServerCoroutine(
                activity.binding.codeInput.text.toString().trim(),
                repo,
                JoinRequest(
                    lastName = lastName.trim().uppercase(Locale.ROOT),
                    firstName = firstName.trim().uppercase(Locale.ROOT),
                    joinCode = code.trim(),
                    deviceId = repo.appContainer.deviceId(),
                    deviceName = "${Build.MANUFACTURER} ${Build.MODEL}",
                    appVersion = "1.2.2",
                    fcmToken = repo.getDeviceToken(),
                    osVersion = osInfoString(repo.app)
                )
            )
        )
    }
}
