/*
 * Builds a local archive of the device's positions, grouped by an operation key that currentKey
 * derives from the session. recordLocation drops inaccurate or near-duplicate fixes. For each fix
 * it keeps, it upserts a per-operation summary (first/last time, point count, running distance)
 * and inserts a point row. The fields lastKey, lastLat, lastLng and lastTs hold the last stored
 * fix and are shared by recordLocation, for thinning and distance, and by renameOperation.
 * haversine supplies the metre distances.
 */
package app.remote

import android.location.Location
import pl.sybebex.sartrack.SarApp
import pl.sybebex.sartrack.data.local.ArchiveOpEntity
import pl.sybebex.sartrack.data.local.ArchivePointEntity
import java.net.URI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object OperationTracker {
    /**
     * The key is "sp:<code>" when an sp_code is stored and the operation id is 0; otherwise it is
     * "<host>#<operation id>". If parsing fails or yields no host, the full server URL is used
     * instead.
     */
    fun currentKey(app: SarApp): String? {
        val ctx = app.session.deviceContext() ?: return null
        (app.session.prefs().getString("sp_code", null))?.let { code ->
            if (ctx.operation.id == 0L) return "sp:$code"
        }
        val host = runCatching { URI(app.session.serverUrl()).host }.getOrNull()
            ?: app.session.serverUrl()
        return "$host#${ctx.operation.id}"
    }

    /**
     * This is null until the first fix is stored, which makes the first fix start a fresh distance
     * chain.
     */
    @JvmField
    var lastKey: String? = null
    @JvmField
    var lastLat = 0.0
    @JvmField
    var lastLng = 0.0
    @JvmField
    var lastTs = 0L

    suspend fun recordLocation(app: SarApp, loc: Location) {
        // Fixes reporting accuracy worse than 60 m are dropped; fixes with no accuracy are kept.
        if (loc.hasAccuracy() && loc.accuracy > 60f) return
        val key = currentKey(app) ?: return
        val now = loc.time
        // MAX_VALUE marks that there is no earlier fix under the same key.
        val meters = if (key == lastKey) {
            haversine(lastLat, lastLng, loc.latitude, loc.longitude)
        } else Double.MAX_VALUE
        // A fix is skipped only when it is both under 10 m and under 30 s from the last stored
        // fix; for example, 5 m after 40 s is still recorded.
        if (key == lastKey && meters < 10.0 && now - lastTs < 30_000) return

        val archive = app.database.archive()
        val ctx = app.session.deviceContext() ?: return
        val existing = archive.op(key)
        // firstTs comes from the existing row when there is one, points grows by one, and distance
        // grows only when the previous fix had the same key.
        archive.upsertOp(
            ArchiveOpEntity(
                opKey = key,
                number = ctx.operation.number,
                name = ctx.operation.name,
                teamCode = ctx.team.code,
                teamName = ctx.team.name,
                unitName = ctx.unit?.name,
                firstTs = existing?.firstTs ?: now,
                lastTs = now,
                points = (existing?.points ?: 0) + 1,
                distanceM = (existing?.distanceM ?: 0.0) + (if (key == lastKey && meters != Double.MAX_VALUE) meters else 0.0),
                source = "device",
            ),
        )
        archive.insertPoint(
            ArchivePointEntity(0L, key, now, loc.latitude, loc.longitude),
        )
        // These fields change only after both writes, so thinning always compares against the last
        // stored point.
        lastKey = key
        lastLat = loc.latitude
        lastLng = loc.longitude
        lastTs = now
    }

    suspend fun renameOperation(app: SarApp, oldKey: String, newKey: String) {
        if (oldKey == newKey) return
        val archive = app.database.archive()
        // If newKey already has a summary row, the old summary keeps its key, but its points are
        // still moved.
        if (archive.op(newKey) == null) archive.renameOp(oldKey, newKey)
        archive.renamePoints(oldKey, newKey)
        if (lastKey == oldKey) lastKey = newKey
    }

    /**
     * This returns the great-circle distance in metres on a sphere of mean Earth radius; 0.001° of
     * latitude comes to about 111 m.
     */
    fun haversine(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val r = 6_371_008.8
        val p1 = Math.toRadians(lat1)
        val p2 = Math.toRadians(lat2)
        val dp = p2 - p1
        val dl = Math.toRadians(lng2 - lng1)
        val a = sin(dp / 2) * sin(dp / 2) + cos(p1) * cos(p2) * sin(dl / 2) * sin(dl / 2)
        return 2 * r * atan2(sqrt(a), sqrt(1 - a))
    }
}
