/*
 * Fetches the device context from the server, saves it in the session and records its unit id
 * under last_unit; it returns null when the call throws, the response fails or the body is empty.
 */
package app.remote

import app.registry.ComponentRegistry
import pl.sybebex.sartrack.data.remote.DeviceContext

/**
 * Odczyt kontekstu z serwera; zapamiętuje też ostatnią jednostkę.
 */
class FetchDeviceContext(
    private val services: ComponentRegistry,
) {
    suspend operator fun invoke(): DeviceContext? {
        val session = services.session
        val response = runCatching { services.createSarApi().context() }.getOrNull()
        val deviceContext = if (response != null && response.isSuccessful) {
            response.body()?.data?.also { ctx ->
                session.saveContext(ctx)
                // Only a non-null unit id overwrites last_unit.
                ctx.unit?.id?.let { session.prefs().edit().putLong("last_unit", it).apply() }
            }
        } else null
        return deviceContext
    }
}
