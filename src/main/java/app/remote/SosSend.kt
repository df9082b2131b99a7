/*
 * Sends one SOS payload and updates its outbox row by client id. On success the row gets a state
 * and a timestamp; otherwise it is marked failed and a sync is scheduled.
 */
package app.remote

import app.registry.ComponentRegistry
import sync.SyncScheduler

/**
 * Wysyłka alertu SOS.
 */
class SosSend(
    private val services: ComponentRegistry,
    private val clientId: String,
    private val payload: Map<String, Any?>,
) {
    suspend operator fun invoke(): Boolean {
        val ok = runCatching {
            val api = services.createSarApi()
            val response = api.sos(payload)
            // The server must also echo the same clientId, and any thrown error counts as a
            // failure.
            response.isSuccessful && response.body()?.data?.clientId == clientId
        }.getOrDefault(false)

        val dao = services.database.outbox()
        if (ok) {
            dao.setState(listOf(clientId), 1, System.currentTimeMillis())
        } else {
            dao.failed(listOf(clientId), "offline")
            SyncScheduler.schedule(
                services.app,
                true,
            )
        }
        return ok
    }
}
