/*
 * Saves a report by queueing it in the app repository with the category, the description, the
 * optional location and the photo paths. It then plays the confirm sound, shows a toast and closes
 * the screen. Queueing comes first, so the activity finishes only after enqueueReport returns.
 */
package app.tasks

import android.location.Location
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import pl.sybebex.sartrack.SarApp
import pl.sybebex.sartrack.ui.ReportActivity
import sound.SoundPlayer
import sound.SoundType

class ReportSubmitTask(private val activity: ReportActivity, private val category: String, private val location: Location?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val repo = (activity.application as SarApp).repo
        repo.enqueueReport(
            category,
            activity.binding.descriptionInput.text?.toString()?.trim()?.takeIf { it.isNotBlank() },
            location?.latitude, location?.longitude, location?.accuracy,
            activity.photoPaths.toList()
        )
        SoundPlayer.play(0L, SoundType.CONFIRM, activity)
        Toast.makeText(activity, "Zgłoszenie zapisane – wysyłanie…", Toast.LENGTH_SHORT).show()
        activity.finish()
    }
}
