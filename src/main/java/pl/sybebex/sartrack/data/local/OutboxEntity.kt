/*
 * Room row of the outbox queue, one per operation bound for the server; type holds one of the
 * companion constants below.
 */
package pl.sybebex.sartrack.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Kolejka operacji wysyłanych do serwera; rodzaj operacji określa [type].
 */
@Entity(tableName = "outbox")
data class OutboxEntity(
    @PrimaryKey val clientId: String,
    val type: String,
    val payload: String,
    val createdAt: Long,
    val state: Int = 0,
    val attempts: Int = 0,
    val lastError: String? = null,
    val confirmedAt: Long? = null,
) {
    /**
     * The SOS value is written into the OutboxDao query strings, so changing it changes which rows
     * lastSos and clearSentSos match.
     */
    companion object {
        const val SOS = "sos"
        const val MESSAGE = "message"
        const val PHOTO = "photo"
        const val READ = "read"
        const val CHECKIN = "checkin"
        const val STATUS = "status"
        const val DEVICE_STATUS = "dstat"
        const val REPORT = "report"
    }
}
