/*
 * Runs a server history sync on the IO dispatcher, reports the imported count in a short toast and
 * then re-enables the sync button.
 */
package app.tasks

import android.widget.Button
import android.widget.Toast
import app.remote.HistorySyncCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.sybebex.sartrack.ui.HistoryActivity

/**
 * Pobiera trasy z serwera i pokazuje wynik w Toaście; na końcu odblokowuje przycisk.
 */
class HistorySyncTask(
    private val activity: HistoryActivity,
    private val syncButton: Button,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        // Any throwable from the sync becomes -1, which the message choice below reports as no
        // server connection, so the button is re-enabled on failure too.
        val imported = try {
            val repo = this.activity.appRegistry()
            withContext(Dispatchers.IO) { HistorySyncCoroutine(repo).run() }
        } catch (e: Throwable) {
            -1
        }
        val text = when {
            imported < 0 -> "Brak połączenia z serwerem"
            imported == 0 -> "Brak nowych tras na serwerze"
            else -> "Pobrano tras: $imported"
        }
        Toast.makeText(this.activity, text, Toast.LENGTH_SHORT).show()
        syncButton.isEnabled = true
    }
}
