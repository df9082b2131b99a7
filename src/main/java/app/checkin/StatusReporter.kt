/*
 * Samples cellular signal, radio type and satellite counts from service.monitor, publishes them as
 * a SignalStatus in TrackingService._signalStatus, then queues a DEVICE_STATUS record with
 * battery, network state and last location in the outbox table. The first pass runs 5 s after
 * start. Each following pass waits for the status interval from the session's device config.
 */
package app.checkin

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import device.DeviceStateHelper
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import pl.sybebex.sartrack.SarApp
import pl.sybebex.sartrack.data.local.OutboxEntity
import pl.sybebex.sartrack.location.TrackingService

class StatusReporter(
    private val service: TrackingService,
    private val app: SarApp
) {
    suspend fun run(scope: CoroutineScope) {
        delay(5_000L)
        while (true) {
            // The check runs at the top of each pass, so a cancelled scope stops the next pass
            // before any sampling starts.
            if (!scope.isActive) break
            val monitor = service.monitor
            val ctx = monitor.context

            // Both stay null when the API level is below P, no TelephonyManager is available, or
            // signal strength cannot be read.
            var signalBars: Int? = null
            var signalDbm: Int? = null

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val telephonyManager = ctx.getSystemService(TelephonyManager::class.java)
                if (telephonyManager != null) {
                    // A SIM that is not ready reports 0 bars rather than null, which keeps "no
                    // SIM" distinct from "unknown".
                    if (telephonyManager.simState != TelephonyManager.SIM_STATE_READY) {
                        signalBars = 0
                    } else {
                        // Any exception from the getter is swallowed here and leaves both values
                        // null.
                        val signalStrength = runCatching { telephonyManager.signalStrength }.getOrNull()
                        if (signalStrength != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                // Only the first cell entry is used, and dBm outside -150..0 is
                                // dropped; e.g. an unavailable reading of Int.MAX_VALUE leaves
                                // signalDbm null.
                                val cellStrength = signalStrength.cellSignalStrengths.firstOrNull()
                                val dbm = cellStrength?.dbm
                                if (dbm != null && dbm in -150..0) {
                                    signalDbm = dbm
                                }
                            }
                            // Bars are still set on P, where no dBm is read, and are clamped to
                            // 0..4.
                            signalBars = signalStrength.level.coerceIn(0, 4)
                        }
                    }
                }
            }

            var radioType: String? = null
            // Without READ_PHONE_STATE, radioType stays null.
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                val telephonyManager = ctx.getSystemService(TelephonyManager::class.java)
                if (telephonyManager != null) {
                    val networkType = runCatching { telephonyManager.dataNetworkType }.getOrNull()
                    // An unknown type gives null, while any other type not listed below gives
                    // "inna".
                    if (networkType != null && networkType != TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                        radioType = when (networkType) {
                            // IWLAN is reported as LTE
                            TelephonyManager.NETWORK_TYPE_LTE,
                            TelephonyManager.NETWORK_TYPE_IWLAN -> "LTE"
                            TelephonyManager.NETWORK_TYPE_NR -> "5G"
                            TelephonyManager.NETWORK_TYPE_UMTS,
                            TelephonyManager.NETWORK_TYPE_HSDPA,
                            TelephonyManager.NETWORK_TYPE_HSUPA,
                            TelephonyManager.NETWORK_TYPE_HSPA,
                            TelephonyManager.NETWORK_TYPE_HSPAP,
                            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> "3G"
                            TelephonyManager.NETWORK_TYPE_EDGE,
                            TelephonyManager.NETWORK_TYPE_GPRS,
                            TelephonyManager.NETWORK_TYPE_GSM -> "2G"
                            else -> "inna"
                        }
                    }
                }
            }

            val satsUsed = monitor.satsUsed
            val satsVisible = monitor.satsVisible
            val constellations = monitor.constellations

            // The UI state is updated before the outbox insert, so it stays current even if the
            // insert fails.
            TrackingService._signalStatus.value = SignalStatus(
                signalBars = signalBars,
                signalDbm = signalDbm,
                radioType = radioType,
                satsUsed = satsUsed,
                satsVisible = satsVisible,
                constellations = constellations
            )

            // Before the first fix loc is null, and lat and lng are null too.
            val loc = TrackingService.lastLocation.value
            // A new id is made on each pass and is stored both as the row's clientId and as
            // client_id inside the payload.
            val clientId = UUID.randomUUID().toString()
            val timestamp = Instant.now().toString()
            val battery = DeviceStateHelper.batteryLevel(service)
            val network = DeviceStateHelper.networkState(service)

            val payload = mapOf(
                "client_id" to clientId,
                "device_timestamp" to timestamp,
                "battery_level" to battery,
                "signal_level" to signalBars,
                "signal_dbm" to signalDbm,
                "radio_type" to radioType,
                "network_state" to network,
                "sats_used" to satsUsed,
                "sats_visible" to satsVisible,
                "constellations" to constellations,
                "lat" to loc?.latitude,
                "lng" to loc?.longitude
            )

            // Exceptions from the insert are not caught, so a failure here ends run and the
            // reporting loop.
            app.database.outbox().insert(
                OutboxEntity(
                    clientId = clientId,
                    type = OutboxEntity.DEVICE_STATUS,
                    payload = Gson().toJson(payload),
                    createdAt = System.currentTimeMillis()
                )
            )

            // A missing config gives 30 s; e.g. a value of 5 becomes 10 s and 1000 becomes 600 s.
            val interval = (app.session.deviceContext()?.config?.statusIntervalSeconds ?: 30)
                .coerceIn(10, 600)
            delay(interval * 1_000L)
        }
    }
}
