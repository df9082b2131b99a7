package app.remote

import android.os.Build
import device.DeviceStateHelper
import prefs.savedTeamName
import prefs.savedTeamType
import app.registry.ComponentRegistry
import java.time.Instant
import java.time.OffsetDateTime
import pl.sybebex.sartrack.data.remote.Envelope
import pl.sybebex.sartrack.data.remote.SpontaneousJoinRequest
import pl.sybebex.sartrack.location.TrackingService

/**
 * Spontaniczne zgłoszenie urządzenia do akcji kodem zapisanym pod `sp_code`.
 *
 * Zwraca true, gdy po tej próbie urządzenie jest zgłoszone (ma token); false, gdy brak kodu,
 * urządzenie nie jest gotowe albo zapytanie się nie powiodło. Odrzucenie przez serwer kończy się
 * [RemoteCallException].
 */
class SpontaneousJoin(
    private val services: ComponentRegistry,
) {
    suspend operator fun invoke(): Boolean {
        val session = services.session
        // Without a code nothing is attempted, even when a token already exists.
        val code = session.prefs().getString("sp_code", null) ?: return false
        // Already joined, so true is returned without contacting the server.
        if (session.token() != null) return true
        val app = services.app
        // urządzenie niegotowe — bez zgłoszenia
        if (!DeviceStateHelper.isOnline(app)) return false

        val location = TrackingService.lastLocation.value
        // A stored 0 for sp_started or last_unit means unset and is sent as null, as is a missing
        // location.
        val request = SpontaneousJoinRequest(
            code,
            savedTeamName(app).takeIf { it.isNotBlank() },
            savedTeamType(app),
            location?.latitude,
            location?.longitude,
            session.prefs().getLong("sp_started", 0L).takeIf { it > 0 }
                ?.let { Instant.ofEpochMilli(it).toString() },
            session.prefs().getLong("last_unit", 0L).takeIf { it > 0 },
            session.deviceId(),
            "${Build.MANUFACTURER} ${Build.MODEL}",
            "1.2.2",
        )
        val responseOrNull = runCatching {
            services.createSarApi().spontaneousJoin(request)
        }.getOrNull()

        // A thrown exception, such as no network, yields false rather than RemoteCallException.
        val response = responseOrNull
            ?: return false

        val body = response.body()?.data
        // For an HTTP error or missing data, the envelope's error message is used if parseable,
        // otherwise the HTTP status message.
        if (!response.isSuccessful || body == null) {
            val raw = response.errorBody()?.string()
            val message = raw?.let {
                runCatching {
                    services.gson.fromJson(it, Envelope::class.java).error?.message
                }.getOrNull()
            }
            throw RemoteCallException(message ?: "Rejestracja akcji nieudana (${response.message()})")
        }

        // Read before the token and context change so the local operation can be renamed to the
        // key of the new context.
        val oldKey = OperationTracker.currentKey(app)
        session.saveToken(body.token)
        // gdy to nie OffsetDateTime, czytane wprost jako Instant
        val expiresAt = body.expiresAt?.let { exp ->
            Instant.parse(
                runCatching { OffsetDateTime.parse(exp).toInstant().toString() }.getOrDefault(exp),
            ).toEpochMilli()
        } ?: 0L
        // An offset timestamp is normalised to an instant before converting to millis; a missing
        // expiry is stored as 0.
        session.prefs().edit()
            .putLong(EXP_KEY, expiresAt)
            .apply()
        session.saveContext(body.context)
        // punkty GPS przypisywane do operacji z nowego kontekstu
        services.database.gps().assignOperation(body.context.operation.id)
        val newKey = OperationTracker.currentKey(app)
        // Renaming happens only when both the old and the new key exist.
        if (oldKey != null && newKey != null) {
            OperationTracker.renameOperation(app, oldKey, newKey)
        }
        return true
    }

    private companion object {
        const val EXP_KEY = "token_exp"
    }
}
