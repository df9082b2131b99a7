package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName as b_2

/**
 * The Kotlin name acknowledged differs from the key acknowledged_by_coordinator. No field here is
 * nullable.
 */
data class SosResponse(
    @field:b_2("alert_id") val alertId: Long,
    @field:b_2("client_id") val clientId: String,
    @field:b_2("received_at") val receivedAt: String,
    val status: String,
    @field:b_2("acknowledged_by_coordinator") val acknowledged: Boolean,
)
