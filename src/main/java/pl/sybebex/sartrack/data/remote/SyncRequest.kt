/*
 * One sync batch for the server: typed GPS points, untyped key-value maps for the other record
 * kinds, and the ids of messages marked read.
 */
package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Device status and check-ins default to empty lists, so callers may leave them out.
 */
data class SyncRequest(
    @field:SerializedName("batch_id") val batchId: String,
    @field:SerializedName("pending_count") val pendingCount: Int,
    val gps: List<GpsPointDto>,
    val reports: List<Map<String, Any?>>,
    val messages: List<Map<String, Any?>>,
    val alerts: List<Map<String, Any?>>,
    val statuses: List<Map<String, Any?>>,
    @field:SerializedName("read_message_ids") val readMessageIds: List<Long>,
    @field:SerializedName("device_status") val deviceStatus: List<Map<String, Any?>> = emptyList(),
    val checkins: List<Map<String, Any?>> = emptyList()
)
