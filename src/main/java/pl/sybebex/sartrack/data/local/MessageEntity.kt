/*
 * Room row of the messages table holding one message, keyed by clientId, with a nullable serverId
 * and delivered and read flags.
 */
package pl.sybebex.sartrack.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "messages")
data class MessageEntity(
    @PrimaryKey val clientId: String,
    val serverId: Long?,
    val body: String,
    val sender: String,
    val own: Boolean,
    val priority: String,
    val requiresAck: Boolean,
    val sentAt: Long,
    val delivered: Boolean,
    val read: Boolean,
)
