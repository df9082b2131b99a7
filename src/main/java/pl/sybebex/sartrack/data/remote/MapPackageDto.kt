/*
 * Metadata for a downloadable map package, with a download_url, size and checksum.
 */
package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName

/**
 * bbox is an unchecked list of doubles with no fixed length.
 */
data class MapPackageDto(
    val id: Long,
    val name: String,
    val description: String?,
    val format: String,
    val bbox: List<Double>,
    @SerializedName("min_zoom") val minZoom: Int,
    @SerializedName("max_zoom") val maxZoom: Int,
    val size: Long,
    val checksum: String,
    val source: String?,
    val license: String?,
    @SerializedName("download_url") val downloadUrl: String,
)
