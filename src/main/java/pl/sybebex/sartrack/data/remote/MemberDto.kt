/*
 * Holds a member's id, name and function as non-null fields.
 */
package pl.sybebex.sartrack.data.remote

data class MemberDto(
    val id: Long,
    val name: String,
    val function: String,
)
