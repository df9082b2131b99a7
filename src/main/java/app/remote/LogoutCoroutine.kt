/*
 * Logs out by trying the server logout, ignoring any failure, then clearing the local session and
 * refreshing data.
 */
package app.remote

import app.registry.ComponentRegistry

class LogoutCoroutine(private val services: ComponentRegistry) {
    suspend fun run() {
        runCatching { services.createSarApi().logout() }
        services.session.clearSession()
        services.refreshData()
    }
}
