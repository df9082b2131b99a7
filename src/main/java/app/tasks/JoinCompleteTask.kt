/*
 * Runs the supplied suspend join call and, if it returns normally, opens MainActivity with
 * CLEAR_TOP and closes the join screen. Remote-call and argument errors show their message as is,
 * while any other exception gets a fixed prefix. The finally block hides the progress bar and
 * re-enables the scan and join buttons whether the call succeeded or failed.
 */
package app.tasks

import android.content.Intent
import android.view.View
import app.remote.RemoteCallException
import kotlinx.coroutines.CoroutineScope
import pl.sybebex.sartrack.ui.JoinActivity
import pl.sybebex.sartrack.ui.MainActivity

class JoinCompleteTask(private val joinCall: suspend () -> Unit, private val activity: JoinActivity) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        try {
            joinCall()
            activity.startActivity(Intent(activity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            activity.finish()
        } catch (e: RemoteCallException) {
            activity.binding.messageView.text = e.message
        } catch (e: IllegalArgumentException) {
            activity.binding.messageView.text = e.message
        } catch (e: Exception) {
            activity.binding.messageView.text = "Błąd: ${e.message}"
        } finally {
            activity.binding.progressBar.visibility = View.GONE
            activity.binding.scanButton.isEnabled = true
            activity.binding.joinButton.isEnabled = true
        }
    }
}
