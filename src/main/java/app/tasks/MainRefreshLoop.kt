/*
 * Drives the main screen's refresh on the supplied coroutine, repeating until it is cancelled,
 * with a 3-second delay per pass. Each pass reads session preferences and the device context and
 * turns their flags into modal dialogs, map redraws, update checks and SOS re-notifications.
 * Dialog references kept on the activity stop a prompt from being shown again while it is still on
 * screen. A pass counter sets the slower intervals, and a wall-clock timestamp gates the overlay
 * refresh. The status bar and recent trail refresh once before the loop and again after every
 * delay.
 */
package app.tasks

import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import device.DeviceStateHelper
import geo.GeoUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pl.sybebex.sartrack.SarApp
import pl.sybebex.sartrack.location.TrackingService
import pl.sybebex.sartrack.ui.MainActivity

/** Pętla odświeżania MainActivity co 3 s. */
class MainRefreshLoop(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit { override suspend fun invoke(scope: CoroutineScope) {
    // Counts completed passes; with the 3 s delay, `tick % 5` and `tick % 10` give roughly 15 s
    // and 30 s intervals.
    var tick = 0
    activity.refreshStatusBar(); activity.loadRecentTrail()
    while (true) {
        activity.refreshSosBanner()

        val sosNav = activity.repo.session.prefs().getString("sos_nav", null)
        // Skipped while the previous SOS dialog is showing; this pass clears the stored entry only
        // when it lacks a usable position.
        if (sosNav != null && (activity.sosNearbyDialog == null || !activity.sosNearbyDialog!!.isShowing)) {
            // Malformed JSON yields null instead of throwing, which leads to the cleanup branch.
            // Gson reads numbers into a Map as Double, hence the `Number` casts.
            val sosData = runCatching { Gson().fromJson(sosNav, Map::class.java) }.getOrNull()
            val sosLat = (sosData?.get("lat") as? Number)?.toDouble()
            val sosLng = (sosData?.get("lng") as? Number)?.toDouble()
            if (sosData != null && sosLat != null && sosLng != null) {
                val teamCode = sosData["team_code"] ?: "?"
                val myLoc = TrackingService.lastLocation.value
                // With a live fix, distance and bearing are computed locally; otherwise it falls
                // back to the entry's `distance_m` and `bearing` label, or to "unknown distance".
                val dirMsg = if (myLoc != null) {
                    val distance = GeoUtils.distanceMeters(myLoc.latitude, myLoc.longitude, sosLat, sosLng)
                    val azimuth = GeoUtils.bearingDegrees(myLoc.latitude, myLoc.longitude, sosLat, sosLng)
                    "${GeoUtils.formatDistance(distance)} na ${GeoUtils.compassDirection(azimuth)} (azymut ${azimuth.toInt()}°)"
                } else {
                    val distanceM = sosData["distance_m"] as? Number
                    if (distanceM != null) {
                        val m = distanceM.toDouble()
                        // Two decimals in kilometres from 1000 m up: 1534 gives 1.53 km, while 870
                        // gives 870 m.
                        val dist = if (m >= 1000) "%.2f km".format(m / 1000) else "${m.toInt()} m"
                        val bearingLabel = sosData["bearing"] as? String
                        listOfNotNull("ok. $dist", bearingLabel?.let { "na $it" }).joinToString(" ")
                    } else "odległość nieznana"
                }

                // The dialog is not cancelable, so only its buttons close it; storing it lets the
                // check above suppress duplicates.
                activity.sosNearbyDialog = MaterialAlertDialogBuilder(activity)
                    .setTitle("🆘 SOS zespołu $teamCode w pobliżu")
                    .setMessage("Zespół $teamCode wezwał pomoc: $dirMsg.\n\nCzekaj na polecenie koordynatora lub ruszaj, jeśli tak ustalono.")
                    .setCancelable(false)
                    .setPositiveButton("Prowadź do miejsca SOS") { _, _ ->
                        Navigator.navigateTo(sosLat, sosLng, "SOS: $teamCode (odbiór)", activity)
                    }
                    .setNegativeButton("Wycisz", MainDialogListener(0, activity))
                    .show()
            } else {
                // Removes an entry without a parsable position, so it is not parsed again on every
                // pass.
                activity.repo.session.setSosNav(null)
            }
        }

        val session = (activity.applicationContext as SarApp).session

        // Any positive stored value asks for the check-in prompt; a missing value or 0 closes it.
        if (session.prefs().getLong("checkin_prompt", 0L) > 0L) {
            if (activity.checkinDialog == null || !activity.checkinDialog!!.isShowing) {
                activity.checkinDialog = MaterialAlertDialogBuilder(activity)
                    .setTitle("Kontrola stanu")
                    .setMessage("Czy wszystko w porządku?\nBrak odpowiedzi = alarm w sztabie.")
                    .setCancelable(false)
                    .setPositiveButton("✔ Jestem OK", MainDialogListener(5, activity))
                    .show()
            }
        } else {
            // Closes a prompt that is still open once the request is gone, and drops the reference
            // so a later request builds a new dialog.
            activity.checkinDialog?.dismiss()
            activity.checkinDialog = null
        }

        val baseJson = activity.repo.session.prefs().getString("base_nav", null)
        if (baseJson != null && (activity.baseNavDialog == null || !activity.baseNavDialog!!.isShowing)) {
            val base = runCatching { Gson().fromJson(baseJson, Map::class.java) }.getOrNull()
            val bLat = (base?.get("lat") as? Number)?.toDouble()
            val bLng = (base?.get("lng") as? Number)?.toDouble()
            // The request is consumed before the coordinates are checked, so an unusable entry is
            // discarded and a valid one opens its dialog only once.
            activity.repo.session.prefs().edit().putString("base_nav", null).apply()
            if (bLat != null && bLng != null) {
                val myLoc = TrackingService.lastLocation.value
                // Stays empty without a location fix, so the message then carries no distance.
                var dirMsg = ""
                if (myLoc != null) {
                    val dist = GeoUtils.distanceMeters(myLoc.latitude, myLoc.longitude, bLat, bLng)
                    dirMsg = " (" + GeoUtils.formatDistance(dist) + ")"
                }
                activity.baseNavDialog = MaterialAlertDialogBuilder(activity)
                    .setTitle("↩ Powrót do bazy")
                    .setMessage("Koordynator wzywa zespół do bazy$dirMsg.")
                    .setPositiveButton("Prowadź do remizy") { _, _ -> Navigator.navigateTo(bLat, bLng, "Baza", activity) }
                    .setNegativeButton("OK", null)
                    .show()
            }
        }

        // Co 15 s odśwież na mapie sektory i pozycje innych zespołów
        if (System.currentTimeMillis() - activity.lastOverlayRefreshAt > 15000) {
            // The timestamp is set before the update is launched, so a slow or failing update
            // still waits the full 15 s before the next attempt.
            activity.lastOverlayRefreshAt = System.currentTimeMillis()
            val hideOtherTeams = activity.getSharedPreferences("app_settings", android.content.Context.MODE_PRIVATE)
                .getBoolean("hide_other_teams", false)
            val hideOtherSectors = activity.getSharedPreferences("app_settings", android.content.Context.MODE_PRIVATE)
                .getBoolean("hide_other_sectors", false)
            // When both layers are hidden or the device is offline, existing overlays are removed
            // so they do not stay stale.
            if (hideOtherTeams && hideOtherSectors || !DeviceStateHelper.isOnline(activity)) {
                activity.clearMarkerOverlays()
            } else {
                // Runs as a separate coroutine, so the network fetch does not delay this loop's 3
                // s cycle.
                activity.lifecycleScope.launch {
                    app.tasks.updateMapOverlays(activity, hideOtherSectors, hideOtherTeams)
                }
            }
        }
        tick++

        val sectorsVersion = activity.repo.session.deviceContext()?.sectorsVersion
        // Redraws only when the sectors version differs from the last drawn one, including a
        // change to or from null.
        if (sectorsVersion != activity.drawnSectorsVersion) { activity.drawnSectorsVersion = sectorsVersion; activity.drawSectors() }

        val operationId = activity.repo.session.deviceContext()?.operation?.id
        if (operationId != activity.shownOperationId) {
            // When the first operation is recorded, the previous value is still null, so only the
            // id is saved. The map source and unit markers are rebuilt only when a shown operation
            // changes, including a change to none.
            if (activity.shownOperationId != null) { activity.configureMapSource(); activity.drawUnitMarkers() }
            activity.shownOperationId = operationId
        }

        // Sprawdzaj aktualizacje co ~30 s
        if (tick % 10 == 0) activity.checkAppUpdate(false)

        // Ponawiaj SOS co ~15 s, dopóki nie został potwierdzony (najwyżej przez godzinę)
        val sosPending = activity.lastSos?.let {
            // An SOS counts as pending for 60 minutes after creation while its alert is neither
            // acknowledged nor resolved. A missing alert gives a null status, which also counts as
            // pending.
            System.currentTimeMillis() - it.createdAt < 60 * 60_000 &&
                activity.findSosAlert()?.status.let { st -> st != "acknowledged" && st != "resolved" }
        } ?: false
        // On every 5th pass, about every 15 s, a pending SOS is notified again.
        if (tick % 5 == 0) {
            if (sosPending) app.notifications.notifySos(activity, false)
        }

        // The wait comes before the refresh, so each pass after the first starts with a status bar
        // and trail that are 3 s newer.
        delay(3000); activity.refreshStatusBar(); activity.loadRecentTrail()
    }
}
}
