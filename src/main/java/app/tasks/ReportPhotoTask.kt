/*
 * Adds a newly taken photo to a report. ReportBitmapTask first runs on IO with the file. Only
 * after it finishes is the path appended to photoPaths and a reduced thumbnail decoded and added
 * to photoContainer, so the decode reads the file as that task left it.
 */
package app.tasks

import android.graphics.BitmapFactory
import android.widget.ImageView
import android.widget.LinearLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.sybebex.sartrack.ui.ReportActivity
import java.io.File

class ReportPhotoTask(private val activity: ReportActivity, private val photoFile: File) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The cast lets the task object act as the receiver block that withContext expects.
        withContext(Dispatchers.IO, ReportBitmapTask(activity, photoFile, null) as suspend CoroutineScope.() -> Unit)
        activity.photoPaths.add(photoFile.absolutePath)
        val bitmap = BitmapFactory.decodeFile(
            photoFile.absolutePath,
            BitmapFactory.Options().apply {
                // This decodes at one eighth of each side, so a 4000x3000 image loads as 500x375,
                // which is 1/64 of the pixels.
                inSampleSize = 8
            }
        )
        activity.binding.photoContainer.addView(ImageView(activity).apply {
            setImageBitmap(bitmap)
            // These sizes are raw pixels, not dp, so thumbnails look smaller on denser screens.
            layoutParams = LinearLayout.LayoutParams(200, 200).apply {
                marginEnd = 12
            }
            scaleType = ImageView.ScaleType.CENTER_CROP
        })
    }
}
