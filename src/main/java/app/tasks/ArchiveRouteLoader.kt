/*
 * Loads one archived route by id, writes its summary into a text view and draws it on an osmdroid
 * map. The operation record and its points are read first; if the record is missing or has no
 * points, a placeholder message is shown and nothing is drawn. Otherwise a red polyline and start
 * and end markers are added as overlays, and the map zooms to the points' bounding box.
 */
package app.tasks

import android.graphics.Color
import android.widget.TextView
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import pl.sybebex.sartrack.ui.HistoryActivity

/** Wczytuje trasę z lokalnego archiwum i rysuje ją na mapie. */
class ArchiveRouteLoader(
    private val activity: HistoryActivity,
    private val routeId: String,
    private val info: TextView,
    private val map: MapView,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        val op = activity.appRegistry().database.archive().op(this.routeId)
        val points = activity.appRegistry().database.archive().points(this.routeId)
        activity.title = op?.number ?: "Trasa"
        // The early return keeps first() and last() below from throwing on an empty point list.
        if (op == null || points.isEmpty()) {
            info.text = "Brak zapisanej trasy."
            return
        }
        // Duration in whole minutes from millisecond timestamps: for example, a 5,430,000 ms span
        // gives 90 minutes, shown below as "1 h 30 min".
        val durMin = (op.lastTs - op.firstTs) / 60_000
        val dateFormat = activity.dateFormat
        info.text = buildString {
            append(op.name).append('\n')
            append(op.teamCode).append(' ').append(op.teamName)
            if (op.unitName != null) append(" · ").append(op.unitName)
            append('\n')
            append(dateFormat.format(Date(op.firstTs))).append(" – ").append(dateFormat.format(Date(op.lastTs)))
            append(" (").append(durMin / 60).append(" h ").append(durMin % 60).append(" min)")
            append(" · ").append("%.2f".format(op.distanceM / 1000.0)).append(" km")
        }

        val geoPoints = points.map { GeoPoint(it.lat, it.lng) }
        map.overlays.add(Polyline(map).apply {
            setPoints(geoPoints)
            outlinePaint.color = Color.rgb(0xE5, 0x39, 0x35)
            outlinePaint.strokeWidth = 8f
        })
        map.overlays.add(Marker(map).apply {
            position = geoPoints.first(); title = "Start"
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
        })
        map.overlays.add(Marker(map).apply {
            position = geoPoints.last(); title = "Koniec"
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
        })
        // Posted to the view's queue instead of run at once, with animation on and 80 as the
        // border padding around the bounding box.
        map.post { map.zoomToBoundingBox(BoundingBox.fromGeoPoints(geoPoints), true, 80) }
        map.invalidate()
    }
}
