/*
 * Properties of one map sector, with all four fields declared non-null.
 */
package pl.sybebex.sartrack.data.remote

data class SectorProps(
    val id: Long,
    val name: String,
    val color: String,
    val status: String,
)
