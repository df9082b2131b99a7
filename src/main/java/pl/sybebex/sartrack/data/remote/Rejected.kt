/*
 * One rejected item, with an optional reason and an optional retry flag, each key mapped from
 * snake_case JSON.
 */
package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName

data class Rejected(
    @field:SerializedName("point_id") val pointId: String?,
    @field:SerializedName("client_id") val clientId: String?,
    val reason: String?,
    val retry: Boolean?,
) {
    /**
     * Uses pointId when it is present, otherwise clientId, and is null only when both are null.
     */
    val id: String? get() = pointId ?: clientId
}
