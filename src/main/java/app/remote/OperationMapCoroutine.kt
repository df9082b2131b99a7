/*
 * Fetches the map for the device's current operation. It returns null when there is no context,
 * the operation id is 0, there is no token, the call throws, or the response is unsuccessful.
 */
package app.remote

import app.registry.ComponentRegistry
import pl.sybebex.sartrack.data.remote.OperationMapDto

class OperationMapCoroutine(private val services: ComponentRegistry) {
    suspend fun run(): OperationMapDto? {
        val session = services.session
        val ctx = session.deviceContext() ?: return null
        val operation = ctx.operation ?: return null
        val opId = operation.id
        if (opId == 0L || session.token() == null) return null
        val response = runCatching { services.createSarApi().operationMap(opId) }.getOrNull()
        return if (response?.isSuccessful == true) response.body()?.data else null
    }
}
