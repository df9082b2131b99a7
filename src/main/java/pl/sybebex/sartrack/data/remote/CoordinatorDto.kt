/*
 * Coordinator name and phone from the server, each possibly null.
 */
package pl.sybebex.sartrack.data.remote

data class CoordinatorDto(val name: String?, val phone: String?)
