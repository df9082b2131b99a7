/*
 * Server reply to an SOS post, giving the alert id, client id, receipt time, status and
 * coordinator acknowledgement.
 */
package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName

data class SosResponse(
    @field:SerializedName("alert_id") val alertId: Long,
    @field:SerializedName("client_id") val clientId: String,
    @field:SerializedName("received_at") val receivedAt: String,
    val status: String,
    @field:SerializedName("acknowledged_by_coordinator") val acknowledged: Boolean,
)
