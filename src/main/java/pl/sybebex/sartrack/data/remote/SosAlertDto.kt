package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName as b_2

/**
 * status is always present. clientId and both acknowledgement fields may be null.
 */
data class SosAlertDto(
    @field:b_2("client_id") val clientId: String?,
    val status: String,
    @field:b_2("acknowledged_by") val acknowledgedBy: String?,
    @field:b_2("acknowledged_at") val acknowledgedAt: String?,
)
