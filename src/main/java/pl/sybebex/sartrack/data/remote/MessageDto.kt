package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName as b_2

/**
 * sentAt and priority stay raw strings; recipientType and meta default to null, so callers may
 * omit them.
 */
data class MessageDto(
    val id: Long,
    @field:b_2("client_id") val clientId: String,
    @field:b_2("sender_type") val senderType: String,
    val sender: String?,
    @field:b_2("sender_team_id") val senderTeamId: Long?,
    val body: String,
    val priority: String,
    @field:b_2("requires_ack") val requiresAck: Boolean,
    @field:b_2("sent_at") val sentAt: String,
    @field:b_2("recipient_type") val recipientType: String? = null,
    val meta: Map<String, Any?>? = null,
)
