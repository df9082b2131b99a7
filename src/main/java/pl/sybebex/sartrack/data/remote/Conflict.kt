/*
 * Gson model of a reported conflict; all four fields are nullable and two use snake_case JSON
 * keys.
 */
package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName

data class Conflict(
    @SerializedName("client_id") val clientId: String?,
    val kind: String?,
    val resolution: String?,
    @SerializedName("server_value") val serverValue: String?,
)
