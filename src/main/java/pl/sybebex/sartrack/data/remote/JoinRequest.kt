/*
 * Holds join details for Gson, mapping camelCase properties to snake_case JSON keys.
 */
package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Only the three device fields are required; the rest default to null, which Gson omits by
 * default.
 */
data class JoinRequest(
    val operation: String? = null,
    val team: String? = null,
    val pin: String? = null,
    @SerializedName("qr_token") val qrToken: String? = null,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("device_model") val deviceModel: String,
    @SerializedName("app_version") val appVersion: String,
    @SerializedName("proposed_name") val proposedName: String? = null,
    @SerializedName("proposed_type") val proposedType: String? = null,
)
