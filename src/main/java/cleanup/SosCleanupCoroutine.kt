package cleanup

import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope
import pl.sybebex.sartrack.SarApp
import pl.sybebex.sartrack.data.local.OutboxDao

suspend fun CoroutineScope.cleanUpSentSos(preferences: SharedPreferences, app: SarApp) {
    // A failed cleanup is ignored; the flag is set either way.
    runCatching {
        val dao: OutboxDao = app.database.outbox()
        dao.clearSentSos()
    }
    // apply() writes in the background and reports no write failure.
    preferences.edit().putBoolean("sos_cleanup_114", true).apply()
}
