/*
 * Carries one team type's id together with its label and icon strings.
 */
package pl.sybebex.sartrack.data.remote

data class TeamTypeDto(
    val id: String,
    val label: String,
    val icon: String
)
