/*
 * Wipes local data in two steps: the outbox, message and GPS tables in the database, then the
 * session's stored cursor, batch, SOS and check-in values.
 */
package app.remote

import app.registry.ComponentRegistry

/**
 * Czyści lokalne dane: kolejkę wysyłki, wiadomości, ślad GPS, kursory i stan sesji.
 */
class ClearLocalData(
    private val services: ComponentRegistry,
) {
    suspend operator fun invoke() {
        val db = services.database
        db.outbox().clear()
        db.messages().clear()
        db.gps().clear()
        val session = services.session
        // Writing null for a string removes that key from the preferences.
        session.prefs().edit()
            .putLong("last_msg_id", 0L)
            .putString("pending_batch", null)
            .putString("sos_state", null)
            .apply()
        session.setSosNav(null)
        session.setCheckinPrompt(0L)
        session.setCheckinLast(0L)
    }
}
