/*
 * Pairs one sector's geometry with its id, name, color and status.
 */
package pl.sybebex.sartrack.data.remote

data class SectorFeature(
    val geometry: GeometryDto,
    val properties: SectorProps,
)
