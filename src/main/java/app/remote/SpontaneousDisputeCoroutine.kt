package app.remote

import app.registry.ComponentRegistry

suspend fun sendSpontaneousDispute(session: ComponentRegistry, note: String?): Boolean =
    runCatching {
        val api = session.createSarApi()
        val body = mapOf(Pair("note", note))
        api.spontaneousDispute(body).isSuccessful
    }.getOrDefault(false)
