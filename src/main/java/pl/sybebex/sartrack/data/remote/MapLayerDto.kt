/*
 * Describes one map layer: id, name, url, max_zoom and optional attribution text.
 */
package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName

data class MapLayerDto(
    val id: String,
    val name: String,
    val url: String,
    @SerializedName("max_zoom") val maxZoom: Int,
    val attribution: String?,
)
