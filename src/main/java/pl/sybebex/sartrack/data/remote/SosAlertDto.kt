/*
 * Status of one SOS alert together with who acknowledged it and when.
 */
package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName

/**
 * The client id and both acknowledgement fields are nullable, while status is required.
 */
data class SosAlertDto(
    @field:SerializedName("client_id") val clientId: String?,
    val status: String,
    @field:SerializedName("acknowledged_by") val acknowledgedBy: String?,
    @field:SerializedName("acknowledged_at") val acknowledgedAt: String?,
)
