/*
 * Turns each location fix into a GPS point record for the active operation and checks the fix
 * against the assigned sectors and battery thresholds. For each fix it builds a GpsPointEntity,
 * publishes the fix on TrackingService's shared holders, and saves the point in a coroutine. It
 * then runs the geofence and battery checks against a fresh device context and refreshes the
 * tracking notification. The flags outOfSectorAlarmed and batteryAlarmLevel live on the service,
 * so alarm state carries over between callbacks and fixes.
 */
package app.checkin

import android.app.NotificationManager
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import device.DeviceStateHelper
import geo.GeoUtils
import kotlinx.coroutines.launch
import pl.sybebex.sartrack.SarApp
import pl.sybebex.sartrack.data.local.GpsPointEntity
import pl.sybebex.sartrack.location.TrackingService
import app.remote.OperationTracker
import sound.SoundPlayer
import sound.SoundType
import app.tasks.NotificationHelper
import java.util.UUID
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

class LocationUpdateCallback(
    private val service: TrackingService,
) : LocationCallback() {
    override fun onLocationResult(result: LocationResult) {
        result.locations.forEach { location ->
            val app = service.application as SarApp
            // These return@forEach exits act like continue: a fix is dropped, with no record or
            // notification update, while no device context or operation id exists.
            val deviceContext = app.session.deviceContext() ?: return@forEach
            val operationId = deviceContext.operation?.id ?: return@forEach
            val battery = DeviceStateHelper.batteryLevel(service)
            val point = GpsPointEntity(
                pointId = UUID.randomUUID().toString(),
                operationId = operationId,
                lat = location.latitude,
                lng = location.longitude,
                accuracy = if (location.hasAccuracy()) location.accuracy else null,
                speed = if (location.hasSpeed()) location.speed else null,
                bearing = if (location.hasBearing()) location.bearing else null,
                altitude = if (location.hasAltitude()) location.altitude else null,
                deviceTs = location.time,
                battery = battery,
                networkState = DeviceStateHelper.networkState(service),
            )
            // The fix and the wall-clock time are published before the insert is launched, so
            // readers see the new position even while the database write is still pending.
            TrackingService._lastLocation.value = location
            TrackingService._lastUpdateTime.value = System.currentTimeMillis()

            // The insert runs first inside the coroutine, and runCatching swallows failures of
            // recordLocation. The geofence and battery checks below do not wait for this
            // coroutine.
            service.lifecycleScope.launch {
                app.database.gps().insert(point)
                runCatching { OperationTracker.recordLocation(app, location) }
            }

            // The context is read again here. If it is now null, the geofence and battery checks
            // are skipped, but the notification at the end is still refreshed.
            val latestContext = app.session.deviceContext()

            if (latestContext != null) {
                if (latestContext.config.geofenceEnabled && latestContext.sectors.isNotEmpty()) {
                    // Each polygon is a list of rings, and each vertex holds longitude at index 0
                    // and latitude at index 1, which is how the distance loop reads them.
                    val polygons = mutableListOf<List<List<DoubleArray>>>()
                    for (feature in latestContext.sectors) {
                        polygons.addAll(GeoUtils.parseGeometry(feature.geometry.type, feature.geometry.coordinates))
                    }
                    // Pierwszy pierścień to obrys, kolejne to otwory.
                    var inside = polygons.any { poly ->
                        val outer = poly[0]
                        if (!GeoUtils.containsPoint(location.longitude, location.latitude, outer))
                            return@any false
                        // A fix inside a hole counts as outside that polygon. Being inside any
                        // single polygon is enough.
                        val holes = poly.drop(1)
                        if (holes.any { GeoUtils.containsPoint(location.longitude, location.latitude, it) })
                            return@any false
                        true
                    }

                    if (!inside) {
                        // Najmniejsza odległość (m) od krawędzi sektorów w lokalnym przybliżeniu płaskim.
                        val earthRadiusM = 6371008.8
                        // Metres per degree of longitude shrink with the cosine of latitude. At
                        // 60° the cosine is 0.5, so kx is about 55,598 m instead of 111,195 m.
                        val kx = Math.cos(Math.toRadians(location.latitude)) * earthRadiusM * Math.PI / 180
                        // This equals earthRadiusM·π/180, the metres per degree of latitude.
                        val ky = 111_195.080_233_532_92
                        // If the rings yield no segments, this stays at MAX_VALUE and the fix
                        // remains outside.
                        var minDistanceM = Double.MAX_VALUE

                        for (poly in polygons) {
                            for (ring in poly) {
                                // Only consecutive vertices form segments, so the edge from the
                                // last vertex back to the first is measured only when the ring
                                // repeats its first vertex at the end.
                                for (i in 0 until ring.size - 1) {
                                    val a = ring[i]
                                    val b = ring[i + 1]
                                    val axM = (a[0] - location.longitude) * kx
                                    val ayM = (a[1] - location.latitude) * ky
                                    val bxM = (b[0] - location.longitude) * kx
                                    val byM = (b[1] - location.latitude) * ky
                                    val dx = bxM - axM
                                    val dy = byM - ayM
                                    val len2 = dx * dx + dy * dy
                                    // The fix is the origin, and t is its projection onto AB,
                                    // clamped to the segment. With A=(-10,5) and B=(10,5), t=0.5,
                                    // C=(0,5) and the distance is 5 m. A zero-length segment uses
                                    // A.
                                    val t = if (len2 > 0) max(0.0, min(1.0, (-axM * dx - ayM * dy) / len2)) else 0.0
                                    val cx = axM + t * dx
                                    val cy = ayM + t * dy
                                    minDistanceM = min(minDistanceM, hypot(cx, cy))
                                }
                            }
                        }
                        val acc = location.accuracy.toDouble()
                        // Reported accuracy widens the tolerance by at most 50 m. With a tolerance
                        // of 20 and an accuracy of 80, a fix up to 70 m from an edge counts as
                        // inside.
                        val effectiveTolerance = min(acc, 50.0)
                        inside = minDistanceM <= latestContext.config.geofenceToleranceM + effectiveTolerance
                    }

                    // This flag is updated on every fix, independently of the alarm latch below.
                    TrackingService._isOutOfSector.value = !inside

                    // service.outOfSectorAlarmed latches the out-of-sector state, so the alarm and sound fire
                    // only on the transition, not on every fix.
                    if (!inside && !service.outOfSectorAlarmed) {
                        service.outOfSectorAlarmed = true
                        NotificationHelper.showAlarm(service, "Poza sektorem",
                            "Jesteś poza przydzielonym sektorem. Sprawdź kierunek marszu.")
                        SoundPlayer.play(0L, SoundType.OUT_OF_SECTOR, service)
                    } else if (inside && service.outOfSectorAlarmed) {
                        service.outOfSectorAlarmed = false
                        SoundPlayer.play(0L, SoundType.BACK_IN_SECTOR, service)
                    }
                }

                if (battery != null) {
                    // The floor of 11 keeps the low threshold above the critical one. A configured
                    // value of 5 therefore still alarms at 11%.
                    val low = maxOf(11, latestContext.config.batteryLowPercent)
                    val critical = 10
                    // Critical is tested first, so a reading of 10 or less always maps to 10. The
                    // value 101 means no alarm is active.
                    val newAlarmLevel = when {
                        battery <= critical -> critical
                        battery <= low -> low
                        else -> 101
                    }

                    // Alarm tylko przy przejściu do niższego progu; reset po wzroście powyżej progu + 5.
                    if (newAlarmLevel < service.batteryAlarmLevel) {
                        // With batteryLowPercent 20, a reading of 18 alarms once. Level stays
                        // 20 until the battery exceeds 25, and a reading of 9 raises the critical
                        // alarm.
                        service.batteryAlarmLevel = newAlarmLevel
                        NotificationHelper.showAlarm(service, "Niski poziom baterii: $battery%",
                            if (newAlarmLevel == critical)
                                "Krytycznie niski poziom! Podłącz powerbank natychmiast."
                            else
                                "Podłącz powerbank. Koordynator został poinformowany.")
                        SoundPlayer.play(0L, SoundType.LOW_BATTERY, service)
                    } else if (battery > low + 5) {
                        // Readings between low and low+5 leave the level unchanged, which stops
                        // the alarm from repeating when the reading fluctuates around the
                        // threshold.
                        service.batteryAlarmLevel = 101
                    }
                }
            }

            val netLabel = if (DeviceStateHelper.isOnline(service)) "online" else "OFFLINE – zapis lokalny"
            // The accuracy is truncated, not rounded: 12.7 m is shown as ±12 m.
            val modeLabel = "±${location.accuracy.toInt()} m · $netLabel"
            val nm = service.getSystemService(NotificationManager::class.java)
            // The same ID 1001 is reused, so each fix replaces the tracking notification instead
            // of adding a new one.
            nm.notify(1001, NotificationHelper.buildTrackingNotification(service, modeLabel))
        }
    }
}
