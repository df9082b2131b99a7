package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName as b_2

/**
 * Only sectorsVersion and unit may be omitted; every other argument, including nullable member,
 * must be passed.
 */
data class DeviceContext(
    val operation: OperationDto,
    val team: TeamDto,
    val member: MemberDto?,
    val role: String,
    val sectors: List<SectorFeature>,
    val config: DeviceConfig,
    @b_2("messages_last_id") val messagesLastId: Long,
    @b_2("sectors_version") val sectorsVersion: String? = null,
    @b_2("map_packages") val mapPackages: List<MapPackageDto>,
    val unit: UnitDto? = null,
)
