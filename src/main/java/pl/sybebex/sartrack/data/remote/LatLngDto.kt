/*
 * Plain latitude/longitude pair whose JSON keys match the property names.
 */
package pl.sybebex.sartrack.data.remote

data class LatLngDto(val lat: Double, val lng: Double)
