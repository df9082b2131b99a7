/*
 * Runs a sync, then reads a cached update description as JSON from preferences and either offers
 * that update or shows a toast naming the installed version. A newer version first goes through
 * the activity's own update check. This dialog appears only if that check left no prompted version
 * recorded.
 */
package app.tasks

import app.sync.Retry
import app.sync.SyncManager
import com.google.gson.Gson
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import pl.sybebex.sartrack.data.remote.AppUpdateDto
import pl.sybebex.sartrack.ui.MainActivity

/** Sprawdza aktualizację; gdy dostępna, zaraz proponuje instalację. W przeciwnym
 *  razie pokazuje komunikat w toaście. */
suspend fun checkForUpdate(activity: MainActivity) {
    val result = SyncManager(activity.applicationContext).runSync()
    val raw = activity.repo.session.prefs().getString("app_update", null)
    // Malformed JSON becomes null instead of throwing, which leads to the toast branch.
    val update = raw
        ?.let { runCatching { Gson().fromJson(it, AppUpdateDto::class.java) }.getOrNull() }
    // 9 to kod zainstalowanej wersji aplikacji.
    if (update != null && update.versionCode > 9) {
        activity.lastPromptedVersionCode = null
        activity.checkAppUpdate(manual = true)
        if (activity.lastPromptedVersionCode == null) {
            activity.lastPromptedVersionCode = update.versionCode
            MaterialAlertDialogBuilder(activity)
                .setTitle("${if (update.required) "Wymagana aktualizacja " else "Dostępna wersja "}${update.versionName}")
                .setMessage(update.notes ?: "")
                .setPositiveButton("Aktualizuj") { _, _ -> activity.downloadUpdate(update) }
                .setNegativeButton("Później", null)
                .show()
        }
    } else {
        // A Retry sync result picks the no-connection message. Any other result, including a
        // missing or unparsable update, gets the up-to-date message.
        activity.showToast(
            if (result is Retry)
                "Brak połączenia z serwerem – spróbuj za chwilę. Zainstalowana wersja: 1.2.2 (kod 9)"
            else
                "Masz najnowszą wersję: 1.2.2 (kod 9)"
        )
    }
}
