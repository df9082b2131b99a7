package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName as b_2

/**
 * Only code and the device fields are required; every other field may be null.
 */
data class SpontaneousJoinRequest(
    val code: String,
    val name: String?,
    @field:b_2("team_type") val teamType: String?,
    val lat: Double?,
    val lng: Double?,
    @field:b_2("started_at") val startedAt: String?,
    @field:b_2("last_unit_id") val lastUnitId: Long?,
    @field:b_2("device_id") val deviceId: String,
    @field:b_2("device_model") val deviceModel: String,
    @field:b_2("app_version") val appVersion: String
)
