/*
 * Fetches the operation map on the IO dispatcher and rebuilds the activity's marker overlays from
 * it. Sectors outside the device's own set become grey polygons, and other teams' positions become
 * labelled markers. Every object created is added to `markerOverlays`, so the next
 * `clearMarkerOverlays` call can remove it.
 */
package app.tasks

import android.graphics.Color
import geo.GeoUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon
import pl.sybebex.sartrack.databinding.MainActivityBinding
import pl.sybebex.sartrack.ui.MainActivity
import settings.AppSettings

private val MainActivityBinding.mapView get() = map

suspend fun updateMapOverlays(activity: MainActivity, hideOtherSectors: Boolean, hideOtherTeams: Boolean) {
    // A missing map or device context returns before anything is cleared, so the previous overlays
    // stay visible.
    val operationMap = withContext(Dispatchers.IO) { app.remote.OperationMapCoroutine(activity.repo).run() } ?: return
    val ctx = activity.repo.session.deviceContext() ?: return
    activity.clearMarkerOverlays()

    // Features whose id is in the device's own sector list are skipped below, as are deleted ones
    // and ones without an id or geometry.
    val ownSectorIds = ctx.sectors.map { it.properties.id }.toHashSet()
    val overlays = activity.markerOverlays

    // 1) Sektory innych zespołów z mapy operacji
    if (!hideOtherSectors) operationMap.sectors?.features.orEmpty().forEach { f ->
        val id = f.properties?.id
        val geom = f.geometry
        if (id == null || geom == null) return@forEach
        if (id !in ownSectorIds && f.properties?.deleted != true) {
            // A geometry may parse into several polygons; only the first ring of each is drawn.
            for (ring in GeoUtils.parseGeometry(geom.type, geom.coordinates)) {
                // Inserted at index 1 of the map's overlays, so sectors sit beneath the team
                // markers appended at the end.
                overlays += Polygon(activity.binding.mapView).apply {
                    // Coordinates are stored longitude first, so they are swapped into
                    // `GeoPoint(lat, lng)`.
                    points = ring[0].map { c -> GeoPoint(c[1], c[0]) }
                    fillPaint.color = Color.argb(18, 200, 200, 200) // półprzezroczyste szare wypełnienie
                    outlinePaint.color = Color.argb(170, 190, 190, 190)
                    outlinePaint.strokeWidth = 3f
                    title = "Sektor ${f.properties?.name} (inny zespół)"
                }.also { activity.binding.mapView.overlays.add(1, it) }
            }
        }
    }

    // 2) Pozycje innych zespołów
    if (!hideOtherTeams) {
        // The filter removes the own team and teams without a position, which keeps the
        // `position!!` reads below non-null.
        operationMap.teams.filter { it.id != ctx.team.id && it.position != null }.forEach { t ->
            // Sprawdzamy czy serwer zwrócił typ zespołu z ikoną
            val emoji = ctx.config.teamTypes?.firstOrNull { it.id == t.type }?.icon
                ?: AppSettings.defaultTeamIcon(t.type)
            overlays += Marker(activity.binding.mapView).apply {
                position = GeoPoint(t.position!!.lat, t.position!!.lng)
                title = "$emoji ${t.code} ${t.name}".trim() +
                    (t.statusLabel?.let { " · $it" } ?: "")
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                // The label colour comes from the team's colour string; any parse failure falls
                // back to gray.
                icon = activity.createLabelDrawable(
                    "${if (emoji.isNotEmpty()) "$emoji " else ""}${t.code}",
                    runCatching { Color.parseColor(t.color) }.getOrDefault(Color.GRAY)
                )
            }.also { activity.binding.mapView.overlays.add(it) }
        }
    }

    // Redraws the map once, after all overlays have changed.
    activity.binding.mapView.invalidate()
}
