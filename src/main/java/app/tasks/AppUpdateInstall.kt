/*
 * Downloads the update APK on the IO dispatcher while showing percent progress in the open dialog,
 * then passes the file to the activity's installer. Any exception becomes a toast, and the
 * `finally` block dismisses the dialog in every outcome.
 */
package app.tasks

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.sybebex.sartrack.data.remote.AppUpdateDto
import pl.sybebex.sartrack.ui.MainActivity

suspend fun installAppUpdate(activity: MainActivity, update: AppUpdateDto, dialog: AlertDialog) {
    try {
        val apk = withContext(Dispatchers.IO) {
            app.update.downloadApk(activity, update) { done, total ->
                activity.runOnUiThread {
                    // The progress callback runs on the IO thread, hence `runOnUiThread`. A total
                    // of zero or less shows 0 instead of dividing; for example, 512 of 2048 bytes
                    // shows 25.
                    val pct = if (total > 0) (done * 100 / total).toInt() else 0
                    dialog.findViewById<TextView>(android.R.id.message)?.text = "Pobieranie… $pct%"
                }
            }
        }
        dialog.setMessage(
            "Instalowanie… Aplikacja zamknie się na chwilę – po instalacji otwórz ją z powiadomienia.")
        activity.installApk(apk)
    } catch (e: Exception) {
        activity.showToast("Aktualizacja nieudana: ${e.message}")
    } finally {
        dialog.dismiss()
    }
}
