/*
 * Describes a unit by its id and name, and base and places may be null.
 */
package pl.sybebex.sartrack.data.remote

data class UnitDto(
    val id: Long,
    val name: String,
    val base: LatLngDto?,
    val places: List<PlaceDto>?
)
