/*
 * Join reply: a token, an optional expires_at string and a DeviceContext.
 */
package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName

data class JoinResponse(
    val token: String,
    @SerializedName("expires_at") val expiresAt: String?,
    val context: DeviceContext,
)
