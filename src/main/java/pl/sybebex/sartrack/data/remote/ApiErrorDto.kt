/*
 * Error body from the server, with an optional code and message.
 */
package pl.sybebex.sartrack.data.remote

data class ApiErrorDto(
    val code: String?,
    val message: String?,
)
