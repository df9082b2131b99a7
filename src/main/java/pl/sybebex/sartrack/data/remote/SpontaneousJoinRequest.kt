/*
 * Request body for joining by code: optional name, team type, position, start time and last unit,
 * plus required device and app identity.
 */
package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName

/**
 * The field target makes Gson use the snake_case key names.
 */
data class SpontaneousJoinRequest(
    val code: String,
    val name: String?,
    @field:SerializedName("team_type") val teamType: String?,
    val lat: Double?,
    val lng: Double?,
    @field:SerializedName("started_at") val startedAt: String?,
    @field:SerializedName("last_unit_id") val lastUnitId: Long?,
    @field:SerializedName("device_id") val deviceId: String,
    @field:SerializedName("device_model") val deviceModel: String,
    @field:SerializedName("app_version") val appVersion: String
)
