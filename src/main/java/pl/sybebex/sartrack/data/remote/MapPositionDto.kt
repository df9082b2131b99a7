/*
 * A map position with an optional device_ts timestamp kept as text.
 */
package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName

data class MapPositionDto(val lat: Double, val lng: Double, @SerializedName("device_ts") val deviceTs: String?)
