package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName as b_2

/**
 * Defaults apply only when an argument is omitted; an explicit null still reaches nullable fields
 * such as statusIntervalSeconds or checkinEnabled, so readers must handle null. tileUrl and
 * tileAttribution default to null.
 */
data class DeviceConfig(
    @b_2("gps_interval_seconds") val gpsIntervalSeconds: Int = 3,
    @b_2("gps_batch_max_points") val gpsBatchMaxPoints: Int = 500,
    @b_2("sync_interval_seconds") val syncIntervalSeconds: Int = 15,
    @b_2("battery_low_percent") val batteryLowPercent: Int = 20,
    @b_2("geofence_tolerance_m") val geofenceToleranceM: Int = 25,
    @b_2("geofence_enabled") val geofenceEnabled: Boolean = true,
    @b_2("sos_hold_ms") val sosHoldMs: Int = 2000,
    @b_2("status_interval_seconds") val statusIntervalSeconds: Int? = 30,
    @b_2("reports_gps") val reportsGps: Boolean = true,
    @b_2("tile_url") val tileUrl: String? = null,
    @b_2("tile_attribution") val tileAttribution: String? = null,
    @b_2("team_statuses") val teamStatuses: List<ValueLabel> = emptyList(),
    @b_2("map_layers") val mapLayers: List<MapLayerDto>? = null,
    @b_2("team_types") val teamTypes: List<TeamTypeDto>? = null,
    @b_2("checkin_enabled") val checkinEnabled: Boolean? = false,
    @b_2("checkin_interval_minutes") val checkinIntervalMinutes: Int? = 20,
    @b_2("checkin_response_minutes") val checkinResponseMinutes: Int? = 2,
    @b_2("force_sounds") val forceSounds: Boolean? = false,
)
