/*
 * Imports tracking history from the server into the local archive and returns how many sessions
 * were archived. It returns 0 when there is no token or when the history call fails or has no
 * data. Each history session is keyed by the server host and its operation id. A session is
 * skipped if that key is already archived or if its track is unavailable or empty. Otherwise its
 * points are stored, the path length is summed, and an operation summary with source "server" is
 * upserted.
 */
package app.remote

import app.registry.ComponentRegistry
import pl.sybebex.sartrack.data.local.ArchiveOpEntity
import pl.sybebex.sartrack.data.local.ArchivePointEntity
import java.net.URI

class HistorySyncCoroutine(private val services: ComponentRegistry) {

    suspend fun run(): Int {
        val db = services.database
        val session = services.session
        if (session.token() == null) return 0

        val history = runCatching { services.createSarApi().history() }.getOrNull()
            ?.body()?.data ?: return 0

        // The host part keeps the key short. If the URL cannot be parsed or has no host, the whole
        // server URL is used instead.
        val host = runCatching { URI(session.serverUrl()).host }.getOrNull() ?: session.serverUrl()
        var imported = 0

        for (historySession in history) {
            val serverOpId = historySession.operation.id ?: continue
            // Prefixing the host keeps equal operation ids from different servers apart.
            val opKey = "$host#$serverOpId"
            if (db.archive().op(opKey) != null) continue

            val track = runCatching { services.createSarApi().historyTrack(historySession.sessionId) }.getOrNull()
                ?.body()?.data ?: continue
            val rawPoints = track.points ?: continue
            if (rawPoints.isEmpty()) continue

            // Each row is read as latitude, longitude and timestamp at indices 0, 1 and 2. Rows
            // with fewer than three values are dropped, giving pairs of timestamp to (lat, lng).
            val points = rawPoints.filter { it.size >= 3 }.map { row ->
                row[2].toLong() to (row[0] to row[1])
            }
            val pointEntities = points.map { (ts, latLng) ->
                ArchivePointEntity(0L, opKey = opKey, ts = ts, lat = latLng.first, lng = latLng.second)
            }

            // Haversine distance in metres (factor is twice the mean Earth radius) between consecutive points
            var distance = 0.0
            points.zipWithNext { a, b ->
                val lat1 = Math.toRadians(a.second.first)
                val lat2 = Math.toRadians(b.second.first)
                val dLng = Math.toRadians(b.second.second - a.second.second)
                val sinLat = Math.sin((lat2 - lat1) / 2)
                val sinLng = Math.sin(dLng / 2)
                val hav = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng
                // atan2(sqrt(h), sqrt(1-h)) is half the central angle, so multiplying by the
                // diameter gives the arc length of the segment.
                distance += Math.atan2(Math.sqrt(hav), Math.sqrt(1 - hav)) * 1.27420176E07
            }

            db.archive().insertPoints(pointEntities)
            // If every raw row was too short, no summary is written and the session is not
            // counted.
            val first = points.firstOrNull() ?: continue
            // first and last follow list order, not the smallest and largest timestamps.
            val last = points.last()
            db.archive().upsertOp(
                ArchiveOpEntity(
                    opKey = opKey,
                    number = historySession.operation.number ?: "?",
                    name = historySession.operation.name.orEmpty(),
                    teamCode = historySession.team.code.orEmpty(),
                    teamName = historySession.team.name.orEmpty(),
                    null,
                    firstTs = first.first,
                    lastTs = last.first,
                    points = pointEntities.size,
                    distanceM = distance,
                    source = "server",
                )
            )
            imported++
        }
        return imported
    }
}
