/*
 * Team code and name for a history session, and either may be null.
 */
package pl.sybebex.sartrack.data.remote

data class HistoryTeamDto(val code: String?, val name: String?)
