/*
 * Represents one message with its sender, optional recipient type, priority, acknowledgement flag,
 * send time and free-form metadata.
 */
package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName

/**
 * SerializedName maps the snake_case JSON keys to camelCase fields; sentAt stays a raw string and
 * meta keeps arbitrary values.
 */
data class MessageDto(
    val id: Long,
    @field:SerializedName("client_id") val clientId: String,
    @field:SerializedName("sender_type") val senderType: String,
    val sender: String?,
    @field:SerializedName("sender_team_id") val senderTeamId: Long?,
    val body: String,
    val priority: String,
    @field:SerializedName("requires_ack") val requiresAck: Boolean,
    @field:SerializedName("sent_at") val sentAt: String,
    @field:SerializedName("recipient_type") val recipientType: String? = null,
    val meta: Map<String, Any?>? = null,
)
