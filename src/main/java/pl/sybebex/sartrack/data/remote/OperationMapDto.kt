/*
 * Operation map payload, where teams default to an empty list and sectors default to null when not
 * given.
 */
package pl.sybebex.sartrack.data.remote

data class OperationMapDto(
    val teams: List<MapTeamDto> = emptyList(),
    val sectors: MapFeatureCollection? = null,
)
