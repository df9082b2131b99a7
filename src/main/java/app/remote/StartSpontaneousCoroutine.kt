/*
 * Starts a spontaneous action locally and then tries to register it with the server. It validates
 * the server address and action code, stores them in the session and writes a placeholder device
 * context with an operation, team and team statuses. It then runs SpontaneousJoin on the IO
 * dispatcher and returns that result. If validation fails, an IllegalArgumentException is thrown
 * before the session is read.
 */
package app.remote

import prefs.savedTeamName
import prefs.savedTeamType
import app.registry.ComponentRegistry
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.sybebex.sartrack.data.remote.DeviceConfig
import pl.sybebex.sartrack.data.remote.DeviceContext
import pl.sybebex.sartrack.data.remote.OperationDto
import pl.sybebex.sartrack.data.remote.SpontaneousDto
import pl.sybebex.sartrack.data.remote.TeamDto
import pl.sybebex.sartrack.data.remote.ValueLabel

suspend fun CoroutineScope.startSpontaneous(
    services: ComponentRegistry,
    serverUrl: String,
    rawCode: String
): Boolean {
    val session = services.session
    require(serverUrl.startsWith("https://")) {
        "Adres serwera musi zaczynać się od https://"
    }

    var code = rawCode.trim().uppercase()
    // Trimming and uppercasing come first, and then each run of whitespace becomes one hyphen, so
    // " wilk  4821" becomes WILK-4821.
    code = Pattern.compile("\\s+").matcher(code).replaceAll("-")
    // The code needs a letter or digit at both ends with 2 to 22 characters between them, which
    // gives 4 to 24 in total, so WILK-4821 passes and -AB1 fails.
    require(Pattern.compile("^[A-Z0-9][A-Z0-9-]{2,22}[A-Z0-9]$").matcher(code).matches()) {
        "Identyfikator akcji: 4–24 znaki – litery, cyfry i myślniki (np. WILK-4821)."
    }

    // Data is refreshed only when no context is stored or the stored one holds a different
    // spontaneous code.
    if (session.deviceContext()?.operation?.spontaneous?.code != code) {
        services.refreshData()
    }

    session.saveServerUrl(serverUrl)
    session.saveToken(null)
    session.prefs().edit().putString("sp_code", code).apply()
    session.prefs().edit().putLong("sp_started", System.currentTimeMillis()).apply()

    // The operation and the team use id 0 and fixed placeholder values, and the description tells
    // the user that registration follows once coverage returns.
    val operation = OperationDto(0L, "SP-$code", "Akcja spontaniczna $code",
        "active", null, "Akcja rozpoczęta w terenie. Rejestracja na serwerze nastąpi automatycznie po odzyskaniu zasięgu.",
        null, null, null,
        SpontaneousDto(code, "open"))

    // A blank saved team name falls back to the default label.
    val teamName = savedTeamName(services.app).takeIf { it.isNotBlank() } ?: "Mój zespół"
    val team = TeamDto(0L, "S?", teamName, "#e53935", "awaiting",
        emptyList(), savedTeamType(services.app), false)

    val teamStatuses = listOf(
        ValueLabel("in_field", "W terenie"),
        ValueLabel("break", "Przerwa / powrót"),
        ValueLabel("finished", "Zakończył działania")
    )
    val config = DeviceConfig(tileUrl = null, tileAttribution = null, teamStatuses = teamStatuses)

    session.saveContext(DeviceContext(operation, team, null, "team",
        emptyList(), config, 0L, null, emptyList(), null))

    return withContext(Dispatchers.IO) {
        // This creates a SpontaneousJoin, calls its invoke operator, and its Boolean becomes the
        // function's result.
        SpontaneousJoin(services)()
    }
}
