/*
 * Operation reference inside a history session, in which every field is nullable.
 */
package pl.sybebex.sartrack.data.remote

data class HistoryOpDto(val id: Long?, val number: String?, val name: String?)
