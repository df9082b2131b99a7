/*
 * Pairs a sector's geometry with its properties; either may be absent.
 */
package pl.sybebex.sartrack.data.remote

data class MapSectorFeature(
    val geometry: GeometryDto?,
    val properties: MapSectorProps?,
)
