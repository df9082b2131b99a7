/*
 * Posts the optional note as a spontaneous dispute and returns false on any failure or exception.
 */
package app.remote

import app.registry.ComponentRegistry

suspend fun sendSpontaneousDispute(services: ComponentRegistry, note: String?): Boolean =
    runCatching {
        val api = services.createSarApi()
        val body = mapOf(Pair("note", note))
        api.spontaneousDispute(body).isSuccessful
    }.getOrDefault(false)
