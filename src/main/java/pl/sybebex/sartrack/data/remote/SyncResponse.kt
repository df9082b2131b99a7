/*
 * Holds the server's reply to a sync batch as Gson reads it from JSON. Snake_case keys are bound
 * through @SerializedName, and every result section is nullable, so a section the reply leaves out
 * shows up as null.
 */
package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName

/**
 * batchId is the only non-null field here, and every other section may be absent from a reply.
 */
data class SyncResponse(
    @SerializedName("batch_id") val batchId: String,
    val gps: ItemResult?,
    val reports: ItemResult?,
    val messages: ItemResult?,
    val alerts: ItemResult?,
    val statuses: ItemResult?,
    val conflicts: List<Conflict>?,
    @SerializedName("team_status") val teamStatus: String?,
    val replayed: Boolean?,
    @SerializedName("sos_alerts") val sosAlerts: List<SosAlertDto>?,
    // Opcjonalne — domyślnie null.
    @SerializedName("device_status") val deviceStatus: ItemResult? = null,
    // Opcjonalne — domyślnie null.
    @SerializedName("sectors_version") val sectorsVersion: String? = null,
    // Opcjonalne — domyślnie null.
    @SerializedName("app_update") val appUpdate: AppUpdateDto? = null,
    // Adres bazowy serwera. Opcjonalne — domyślnie null.
    @SerializedName("server_url") val serverUrl: String? = null,
    // Opcjonalne — domyślnie null.
    val checkins: ItemResult? = null
)
