package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Defaults apply only when an argument is omitted; an explicit null still reaches nullable fields
 * such as statusIntervalSeconds or checkinEnabled, so readers must handle null. tileUrl and
 * tileAttribution default to null.
 */
data class DeviceConfig(
    @SerializedName("gps_interval_seconds") val gpsIntervalSeconds: Int = 3,
    @SerializedName("gps_batch_max_points") val gpsBatchMaxPoints: Int = 500,
    @SerializedName("sync_interval_seconds") val syncIntervalSeconds: Int = 15,
    @SerializedName("battery_low_percent") val batteryLowPercent: Int = 20,
    @SerializedName("geofence_tolerance_m") val geofenceToleranceM: Int = 25,
    @SerializedName("geofence_enabled") val geofenceEnabled: Boolean = true,
    @SerializedName("sos_hold_ms") val sosHoldMs: Int = 2000,
    @SerializedName("status_interval_seconds") val statusIntervalSeconds: Int? = 30,
    @SerializedName("reports_gps") val reportsGps: Boolean = true,
    @SerializedName("tile_url") val tileUrl: String? = null,
    @SerializedName("tile_attribution") val tileAttribution: String? = null,
    @SerializedName("team_statuses") val teamStatuses: List<ValueLabel> = emptyList(),
    @SerializedName("map_layers") val mapLayers: List<MapLayerDto>? = null,
    @SerializedName("team_types") val teamTypes: List<TeamTypeDto>? = null,
    @SerializedName("checkin_enabled") val checkinEnabled: Boolean? = false,
    @SerializedName("checkin_interval_minutes") val checkinIntervalMinutes: Int? = 20,
    @SerializedName("checkin_response_minutes") val checkinResponseMinutes: Int? = 2,
    @SerializedName("force_sounds") val forceSounds: Boolean? = false,
)
