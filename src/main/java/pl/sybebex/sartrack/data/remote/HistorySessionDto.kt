/*
 * One past tracking session, giving its operation, its team, its join and last-seen times as
 * strings, and a count of points.
 */
package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName

data class HistorySessionDto(
    @SerializedName("session_id") val sessionId: Long,
    val operation: HistoryOpDto,
    val team: HistoryTeamDto,
    @SerializedName("joined_at") val joinedAt: String?,
    @SerializedName("last_seen_at") val lastSeenAt: String?,
    val points: Int,
)
