package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName as b_2

/**
 * Every field is nullable, so a rejection may name neither a point nor a client.
 */
data class Rejected(
    @field:b_2("point_id") val pointId: String?,
    @field:b_2("client_id") val clientId: String?,
    val reason: String?,
    val retry: Boolean?,
) {
    /**
     * Uses pointId first and falls back to clientId. It is null only when both are null.
     */
    val id: String? get() = pointId ?: clientId
}
