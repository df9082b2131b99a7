/*
 * Describes one team shown on the map, with its code, color, status and optional position.
 */
package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName

/**
 * The field annotation makes Gson read the JSON key status_label into statusLabel.
 */
data class MapTeamDto(
    val id: Long,
    val code: String,
    val name: String,
    val color: String,
    val type: String?,
    val status: String,
    @field:SerializedName("status_label") val statusLabel: String?,
    val position: MapPositionDto?,
)
