/*
 * Track of one session as a list of numeric coordinate lists.
 */
package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName

data class HistoryTrackDto(
    @SerializedName("session_id") val sessionId: Long,
    val points: List<List<Double>>,
)
