/*
 * A spontaneous-join code paired with an optional state.
 */
package pl.sybebex.sartrack.data.remote

data class SpontaneousDto(
    val code: String,
    val state: String?,
)
