/*
 * Named place with an optional type and a latitude/longitude position.
 */
package pl.sybebex.sartrack.data.remote

data class PlaceDto(
    val name: String,
    val type: String?,
    val lat: Double,
    val lng: Double,
)
