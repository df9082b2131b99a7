package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName as b_2

/**
 * The token is required. expiresAt stays an unparsed string and may be null.
 */
data class TokenResponse(
    val token: String,
    @b_2("expires_at") val expiresAt: String?
)
