package cleanup

import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope
import pl.sybebex.sartrack.SarApp

suspend fun CoroutineScope.cleanUpSentSos(preferences: SharedPreferences, app: SarApp) {
    // A failed cleanup is ignored; the flag is set either way.
    runCatching {
        app.database.outbox().clearSentSos()
    }
    // apply() writes in the background and reports no write failure.
    preferences.edit().putBoolean("sos_cleanup_114", true).apply()
}
