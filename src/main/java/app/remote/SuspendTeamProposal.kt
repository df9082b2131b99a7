/*
 * Proposes a team name and type. Without a token only the stored local context changes; with one,
 * both values go to the server and the context it returns is saved.
 */
package app.remote

import app.registry.ComponentRegistry

/**
 * Propozycja nazwy i typu zespołu. Bez tokenu zmiana trafia tylko do lokalnego kontekstu urządzenia.
 */
class SuspendTeamProposal(
    private val services: ComponentRegistry,
    private val teamName: String?,
    private val teamType: String?,
) {
    suspend operator fun invoke(): Boolean {
        val session = services.session
        val token = session.token()
        if (token == null) {
            // With no stored context nothing changes, yet true is still returned. A null name
            // keeps the old name, while a null type clears the type.
            session.deviceContext()?.let { current ->
                session.saveContext(
                    current.copy(
                        team = current.team.copy(
                            name = teamName ?: current.team.name,
                            type = teamType,
                        ),
                    ),
                )
            }
            return true
        }
        val response = runCatching {
            val api = services.createSarApi()
            api.teamProposal(
                mapOf(
                    "name" to teamName,
                    "type" to teamType,
                ),
            )
        }.getOrNull()
        // If the call throws, the response is null, so nothing is saved and false is returned.
        response?.body()?.data?.let(session::saveContext)
        return response?.isSuccessful == true
    }
}
