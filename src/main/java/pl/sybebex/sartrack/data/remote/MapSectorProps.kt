/*
 * Carries a map sector's id, display name, optional color and deletion flag.
 */
package pl.sybebex.sartrack.data.remote

data class MapSectorProps(
    val id: Long,
    val name: String,
    val color: String?,
    val deleted: Boolean? = false,
)
