/*
 * Describes one team as sent by the server. members and type may be null, and proposalPending
 * defaults to false when built through the constructor.
 */
package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName

data class TeamDto(
    val id: Long,
    val code: String,
    val name: String,
    val color: String,
    val status: String,
    val members: List<MemberDto>?,
    val type: String? = null,
    @SerializedName("proposal_pending") val proposalPending: Boolean? = false
)
