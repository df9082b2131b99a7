/*
 * Joins a device to a server and stores the resulting session. Only https URLs are accepted. The
 * server URL is saved and any old token is cleared before the join request is sent. A thrown call
 * or an unsuccessful or empty response becomes a RemoteCallException. On success it refreshes data
 * when needed, saves the token, expiry, context and related preferences, and returns the context.
 */
package app.remote

import app.registry.ComponentRegistry
import pl.sybebex.sartrack.data.remote.DeviceContext
import pl.sybebex.sartrack.data.remote.Envelope
import pl.sybebex.sartrack.data.remote.JoinRequest
import java.time.Instant
import java.time.OffsetDateTime

class JoinServerCoroutine(
    private val serverUrl: String,
    private val services: ComponentRegistry,
    private val request: JoinRequest,
) {
    suspend fun run(): DeviceContext {
        if (!serverUrl.startsWith("https://")) {
            throw IllegalArgumentException("Adres serwera musi zaczynać się od https://")
        }
        val session = services.session
        session.saveServerUrl(serverUrl)
        session.saveToken(null)
        val response = try {
            services.createSarApi().join(request)
        } catch (e: Exception) {
            throw RemoteCallException("Brak połączenia z serwerem: ${e.message}")
        }
        val data = response.body()?.data
        if (!response.isSuccessful || data == null) {
            // The message is taken from the error envelope in the error body. It falls back to one
            // with the HTTP code when the body is missing, cannot be parsed, or carries no
            // message.
            val msg = response.errorBody()?.string()?.let {
                runCatching { services.gson.fromJson(it, Envelope::class.java).error?.message }.getOrNull()
            } ?: "Dołączenie nieudane (${response.code()})"
            throw RemoteCallException(msg)
        }

        val current = session.deviceContext()
        // Data is refreshed only on first join or when the operation or team id differs, and this
        // happens before the new token is saved.
        if (current == null || current.operation.id != data.context.operation.id || current.team.id != data.context.team.id) {
            services.refreshData()
        }
        session.saveToken(data.token)
        // The offset date-time form is converted to an Instant string first, otherwise the raw
        // text is parsed as an Instant. A missing expiry is stored as 0.
        val expMs = data.expiresAt?.let { exp ->
            Instant.parse(runCatching { OffsetDateTime.parse(exp).toInstant().toString() }.getOrElse { exp })
                .toEpochMilli()
        } ?: 0L
        session.prefs().edit().putLong("token_exp", expMs).apply()
        session.saveContext(data.context)
        session.prefs().edit().putString("sp_code", data.context.operation.spontaneous?.code).apply()
        data.context.unit?.let { session.prefs().edit().putLong("last_unit", it.id).apply() }
        if (session.prefs().getLong("last_msg_id", 0L) == 0L) session.prefs().edit().putLong("last_msg_id", 0L).apply()
        return data.context
    }
}
