/*
 * Generic response wrapper holding a nullable payload of type T, a server time string and an
 * optional error.
 */
package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName

data class Envelope<T>(
    val data: T?,
    @SerializedName("server_time") val serverTime: String?,
    val error: ApiErrorDto?,
)
