/*
 * One GPS fix in wire form, where SerializedName maps the snake_case JSON keys onto the camelCase
 * fields.
 */
package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Only the point id, the coordinates and the device timestamp are declared non-null, while sensor,
 * battery and network fields may be missing.
 */
data class GpsPointDto(
    @SerializedName("point_id") val pointId: String,
    val latitude: Double,
    val longitude: Double,
    val accuracy: Float?,
    val speed: Float?,
    val bearing: Float?,
    val altitude: Double?,
    @SerializedName("device_timestamp") val deviceTimestamp: String,
    @SerializedName("battery_level") val batteryLevel: Int?,
    @SerializedName("network_state") val networkState: String?,
)
