/*
 * Carries a token from the server, and expiresAt, read from expires_at, may be null.
 */
package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName

data class TokenResponse(
    val token: String,
    @SerializedName("expires_at") val expiresAt: String?
)
