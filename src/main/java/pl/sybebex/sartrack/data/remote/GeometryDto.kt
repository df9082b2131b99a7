package pl.sybebex.sartrack.data.remote

import com.google.gson.JsonElement

/**
 * Coordinates stay unparsed here; callers must read them according to type.
 */
data class GeometryDto(
    val type: String,
    // Raw JSON, shape depends on the geometry type
    val coordinates: JsonElement,
)
