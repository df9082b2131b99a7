/*
 * Groups the operation, team, optional member, role, sectors, config and map packages into one
 * Gson-mapped value.
 */
package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName

/**
 * member, sectorsVersion and unit are nullable, so readers must handle their absence.
 */
data class DeviceContext(
    val operation: OperationDto,
    val team: TeamDto,
    val member: MemberDto?,
    val role: String,
    val sectors: List<SectorFeature>,
    val config: DeviceConfig,
    @SerializedName("messages_last_id") val messagesLastId: Long,
    @SerializedName("sectors_version") val sectorsVersion: String? = null,
    @SerializedName("map_packages") val mapPackages: List<MapPackageDto>,
    val unit: UnitDto? = null,
)
