/*
 * Tests the archive history screen. Fixes passed to OperationTracker.recordLocation become one
 * archived operation, listed in HistoryActivity and drawn as a route in a second HistoryActivity
 * opened from the list. Further tests check the tracker's filter for close, early and inaccurate
 * fixes, and the import of the device's own track from StubServer, which works only once joined
 * and online. The until helper polls because the list, the route and the import fill in after the
 * views are set up, and FreshApp gives each test a new app state.
 */
package pl.sybebex.sartrack.ui

import android.content.Intent
import android.location.Location
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.descendants
import app.remote.OperationTracker
import app.sync.SyncManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Polyline
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pl.sybebex.sartrack.data.local.GpsPointEntity
import testsupport.FreshApp
import testsupport.StubServer
import testsupport.answer
import testsupport.app
import testsupport.joinStub
import testsupport.network
import testsupport.until
import java.util.UUID

/** J22: the archive filled while tracking, its list and route view, and the import from the server. */
@RunWith(RobolectricTestRunner::class)
class HistoryActivityTest {
    /**
     * An hour before now, so every fix lies in the past; the route shown below spans 0 to 120 s
     * after it.
     */
    private val t0 = System.currentTimeMillis() - 3_600_000

    @get:Rule val fresh = FreshApp()

    private fun open(intent: Intent = Intent(app, HistoryActivity::class.java)) =
        Robolectric.buildActivity(HistoryActivity::class.java, intent).setup().get()

    /**
     * Takes the first view of type V anywhere in the activity's window; only that first match is
     * used.
     */
    private inline fun <reified V> HistoryActivity.view() = (window.decorView as ViewGroup).descendants.filterIsInstance<V>().first()

    /** The two lines of the list's row [i]. */
    private fun ListView.row(i: Int) = adapter.getView(i, null, this).let { v ->
        listOf(android.R.id.text1, android.R.id.text2).map { v.findViewById<TextView>(it).text.toString() }
    }

    /** A fix at [north] metres north of 52.33 N 20.56 E, [s] seconds after t0, as the location callback records it. */
    private fun record(north: Double, s: Long, acc: Float = 5f) = runBlocking {
        OperationTracker.recordLocation(app, Location("fused").apply {
            // There are 111 195 m per degree of latitude, so 150 m north adds about 0.001349°.
            latitude = 52.33 + north / 111_195.0; longitude = 20.56; accuracy = acc; time = t0 + s * 1000
        })
    }

    @Test
    fun j22FixesRecordedWhileTrackingShowAsOneOperationAndItsRoute() {
        app.joinStub()
        // Three fixes 150 m and 60 s apart make 300 m in total, listed as 0.3 km with 3 points.
        record(0.0, 0); record(150.0, 60); record(300.0, 120)
        val list = open().view<ListView>()
        until { list.count == 1 }
        val (title, line) = list.row(0)
        assertEquals("2025-014 – Poszukiwania – Puszcza Kampinoska", title)
        assertTrue(line, line.endsWith(" · K9-1 Psy ratownicze 1 · 0.3 km · 3 pkt"))

        list.performItemClick(null, 0, 0L)
        // The click starts the route screen with an intent, and that same intent is opened here as
        // a new activity.
        val route = open(shadowOf(list.context as HistoryActivity).nextStartedActivity)
        var drawn: Polyline? = null
        until { drawn = route.view<MapView>().overlays.filterIsInstance<Polyline>().firstOrNull(); drawn != null }
        // The route keeps all three fixes in the order they were recorded.
        assertEquals(listOf(52.33, 52.33 + 150 / 111_195.0, 52.33 + 300 / 111_195.0), drawn!!.actualPoints.map { it.latitude })
        assertEquals("2025-014", route.title)
        // The 120 s between the first and last fix show as 0 h 2 min, and the 300 m as 0.30 km.
        assertTrue((route.window.decorView as ViewGroup).descendants.any { it is TextView && it.text.endsWith("(0 h 2 min) · 0.30 km") })
    }

    @Test
    fun operationTrackerSkipsFixesNearAndSoonAfterTheLastAndInaccurateOnes() {
        app.joinStub()
        record(0.0, 0)
        record(5.0, 20)      // under 10 m and under 30 s: skipped
        record(5.0, 40)      // 30 s or more: kept
        record(20.0, 41)     // 10 m or more: kept
        record(500.0, 50, acc = 80f)  // worse than 60 m: dropped
        val op = runBlocking { app.database.archive().op(OperationTracker.currentKey(app)!!) }!!
        // The kept fixes are those at 0, 40 and 41 s. Distance adds 5 m and then 15 m between kept
        // fixes, giving 20 m.
        assertEquals(3, op.points)
        assertEquals(20.0, op.distanceM, 0.1)
    }

    @Test
    fun j22ImportFromTheServerAddsTheDevicesOperationsAndTracksOnlyWhenJoined() {
        val activity = open()
        val sync = activity.view<Button>()
        sync.performClick()
        // Before joining, the sync button only shows this toast.
        assertEquals("Dostępne po dołączeniu do akcji (z zasięgiem).", ShadowToast.getTextOfLatestToast())

        // The stand-in holds the device's track: fixes sent by the sync.
        app.joinStub()
        app.network(validated = true)
        runBlocking {
            // Four fixes 0.001° apart (about 111 m each, about 333 m in total, listed as 0.3 km)
            // and one minute apart. runSync sends them to StubServer, whose track the import later
            // reads back.
            for (i in 0..3) app.database.gps().insert(GpsPointEntity(UUID.randomUUID().toString(), StubServer.operationId(),
                52.33 + i * 0.001, 20.56, 5f, null, null, null, t0 + i * 60_000, 80, "wifi"))
            SyncManager(app).runSync()
        }
        sync.performClick()
        // The button is disabled while the import runs and enabled again when it ends.
        assertFalse(sync.isEnabled)
        until { ShadowToast.getTextOfLatestToast() == "Pobrano tras: 1" }
        assertTrue(sync.isEnabled)
        val list = activity.view<ListView>()
        until { list.count == 1 }
        assertTrue(list.row(0)[1], list.row(0)[1].endsWith(" · K9-1 Psy ratownicze 1 · 0.3 km · 4 pkt · z serwera"))
        val points = runBlocking { app.database.archive().points(OperationTracker.currentKey(app)!!) }
        // Imported points keep their timestamps and land under the current operation's archive
        // key.
        assertEquals(listOf(t0, t0 + 60_000, t0 + 120_000, t0 + 180_000), points.map { it.ts })
    }

    @Test
    fun j22ImportSkipsATrackWhoseRowsLackTheirTimes() {
        app.joinStub()
        app.network(validated = true)
        // The track's rows carry only latitude and longitude, so the import finds nothing it can
        // add.
        app.answer("historyTrack", """{"data": {"session_id": 1, "points": [[52.33, 20.56], [52.331, 20.56]]}}""")

        open().view<Button>().performClick()

        until { ShadowToast.getTextOfLatestToast() == "Brak nowych tras na serwerze" }
    }
}
