/*
 * Wraps a list of MapSectorFeature, defaulting to empty when constructed directly.
 */
package pl.sybebex.sartrack.data.remote

data class MapFeatureCollection(val features: List<MapSectorFeature> = emptyList())
