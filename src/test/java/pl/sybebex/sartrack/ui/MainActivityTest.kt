/*
 * Drives MainActivity for a team joined through StubServer. Each test sets stored data,
 * TrackingService's state flows and prefs, then reads the binding's views and map overlays. The
 * cases cover map layers and offline archives, markers and the GPS trail, the long-press target
 * with its arrival stages, the status bar, the SOS hold button and its banner, and dialogs the
 * refresh loop raises from stored prefs. Most checks run after idling the main looper or polling
 * with until, because the screen updates from flows and a periodic loop. setUp keeps the network
 * unvalidated with map tiles off unless a test turns it on.
 */
package pl.sybebex.sartrack.ui

import android.content.DialogInterface
import android.graphics.Color
import android.location.Location
import android.os.BatteryManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.checkin.SignalStatus
import app.sync.SyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.tileprovider.modules.OfflineTileProvider
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase
import org.osmdroid.util.MapTileIndex
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.OverlayWithIW
import org.osmdroid.views.overlay.Polyline
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pl.sybebex.sartrack.data.local.GpsPointEntity
import pl.sybebex.sartrack.data.local.OutboxEntity
import pl.sybebex.sartrack.location.TrackingService
import sound.SoundPlayer
import sound.SoundType
import sound.ToneRepeater
import testsupport.FreshApp
import testsupport.StubServer
import testsupport.app
import testsupport.joinStub
import testsupport.network
import testsupport.until
import java.io.File
import java.time.Duration

/** J5, J6, J7, J9, J11: the map screen of a team joined through the stand-in server, driven through its views. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var activity: MainActivity
    private val b get() = activity.binding
    /**
     * Read each time, so it always gives the shadow of the main looper.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    @get:Rule val fresh = FreshApp()

    @Before
    fun setUp() {
        // osmdroid sees no connection, so it fetches no tiles.
        app.network(validated = false, mapTiles = false)
        app.joinStub()
    }

    private fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the tasks the activity posted during setup, so the first draws are done before the
        // assertions.
        looper.idle()
    }

    private fun fix(lat: Double, lng: Double, acc: Float = 8f) = Location("fused").apply {
        // The fix time is now, so the fix counts as fresh for the status bar and the target.
        latitude = lat; longitude = lng; accuracy = acc; time = System.currentTimeMillis()
    }

    /**
     * Titles of the overlays that carry an info window, used to check what the map draws.
     */
    private fun titles() = b.map.overlays.filterIsInstance<OverlayWithIW>().map { it.title }

    /**
     * Builds the URL the current online tile source would request for tile z/x/y.
     */
    private fun url(z: Int, x: Int, y: Int) =
        (b.map.tileProvider.tileSource as OnlineTileSourceBase).getTileURLString(MapTileIndex.getTileIndex(z, x, y))

    private fun dialog(title: String) = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .last { it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text == title }

    @Test
    fun j5MapShowsConfigLayerSectorsMarkersAndSixHourTrail() {
        val now = System.currentTimeMillis()
        fun point(id: String, age: Long, acc: Float?) =
            GpsPointEntity(id, StubServer.operationId(), 52.33, 20.56, acc, null, null, null, now - age, 80, "wifi")
        runBlocking {
            // Point a is 1 h old with 10 m accuracy, b is 7 h old, c is 1 min old with 80 m, and d
            // has no accuracy. Only a and d pass the 6 h and 50 m limits, so the trail has 2
            // points.
            listOf(point("a", 3_600_000, 10f), point("b", 7 * 3_600_000, 10f), point("c", 60_000, 80f), point("d", 30_000, null))
                .forEach { app.database.gps().insert(it) }
        }
        start()

        // The config's one layer, its url template and zoom limit.
        assertEquals(StubServer.url() + "/tiles/5/1/2.png", url(5, 1, 2))
        // The zoom limit comes from the layer in the joined context's config.
        assertEquals(14, b.map.tileProvider.tileSource.maximumZoomLevel)
        assertTrue(b.map.useDataConnection())
        assertTrue(titles().containsAll(listOf("Sektor Sektor A – Granica", "Remiza – Grupa Poszukiwawcza OSP Kampinos",
            "Punkt medyczny", "Parking", "Punkt ostatniego znanego pobytu (LKP)")))
        // Sector B is not drawn here; j11 shows it as another team's sector once online.
        assertFalse(titles().contains("Sektor Sektor B – Mogilny Mostek"))

        // The trail: fixes of the last 6 h with accuracy up to 50 m (or none).
        b.btnTrail.performClick()
        val trail = b.map.overlays.filterIsInstance<Polyline>().first()
        until { trail.actualPoints.size == 2 }
    }

    @Test
    fun j5OfflineFilesWhenPreferredSkipPartialDownloads() {
        val dir = File(app.filesDir, "maps").apply { mkdirs() }
        // Only the complete zip counts; the .part file is skipped, giving one archive.
        File("stubs/files/kampinos-lkp.zip").copyTo(File(dir, "5.zip"))
        File(dir, "6.zip.part").writeText("half a download")
        app.getSharedPreferences("maps", 0).edit().putBoolean("prefer_offline", true).apply()
        start()

        assertEquals(1, (b.map.tileProvider as OfflineTileProvider).archives.size)
        // With prefer_offline set and an archive present, the map stops using the data connection.
        assertFalse(b.map.useDataConnection())
    }

    @Test
    fun layerFallsBackToDefaultsThenToTheFirstLayer() {
        val ctx = app.session.deviceContext()!!
        // Removing the config's layers makes the screen fall back to its built-in layers, where
        // the saved key topo is found.
        app.session.saveContext(ctx.copy(config = ctx.config.copy(mapLayers = null)))
        val maps = app.getSharedPreferences("maps", 0)
        maps.edit().putString("layer", "topo").apply()
        start()
        assertEquals("https://tile.opentopomap.org/3/4/5.png", url(3, 4, 5))
        assertEquals(17, b.map.tileProvider.tileSource.maximumZoomLevel)

        // A saved layer that is no longer offered falls back to the first one ({z}/{y}/{x} order).
        maps.edit().putString("layer", "gone").apply()
        // Applies the layer setting again without restarting the activity.
        activity.configureMapSource()
        // The first layer orders its path z, y, x, so tile 3/4/5 requests .../3/5/4.
        assertEquals("https://server.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer/tile/3/5/4", url(3, 4, 5))
    }

    @Test
    fun j6LongPressSetsTargetWithDistanceAndArrivalStages() {
        start()
        // A long press at the centre of the map, passed straight to the events overlay at index 0.
        val press = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, b.map.width / 2f, b.map.height / 2f, 0)
        (b.map.overlays[0] as MapEventsOverlay).onLongPress(press, b.map)
        val target = b.map.overlays.filterIsInstance<Marker>().first { it.title == "Punkt docelowy" }.position
        assertEquals("Cel ustawiony – oczekiwanie na pozycję", b.targetInfo.text.toString())

        // Metres due south of the target: 1 m of latitude is 1/111 195 degree.
        fun walkTo(m: Double) {
            // The screen observes this flow for new fixes, and looper.idle lets its collector run.
            TrackingService._lastLocation.value = fix(target.latitude - m / 111_195.0, target.longitude)
            looper.idle()
        }
        walkTo(1500.0)
        // 1500 m due south gives 1.50 km at bearing 0°, and no sound plays yet at that distance.
        assertTrue(b.targetInfo.text.toString(), b.targetInfo.text.startsWith("➤ Cel: 1.50 km · azymut 0° (N)"))
        assertTrue(SoundPlayer.lastPlayedAt.isEmpty())
        // At 40 m the approaching sound plays; at 10 m the arrived sound and a toast follow.
        walkTo(40.0)
        assertTrue(SoundPlayer.lastPlayedAt.containsKey(SoundType.APPROACHING))
        walkTo(10.0)
        assertTrue(SoundPlayer.lastPlayedAt.containsKey(SoundType.ARRIVED))
        assertEquals("Dotarłeś do celu", ShadowToast.getTextOfLatestToast())

        // Stages only move up until the walker is over 80 m away again.
        SoundPlayer.lastPlayedAt.clear()
        // At 40 m again nothing plays, because the stage stays at arrived.
        walkTo(40.0)
        assertTrue(SoundPlayer.lastPlayedAt.isEmpty())
        // 100 m is past 80 m, which resets the stages, so 40 m plays the approaching sound once
        // more.
        walkTo(100.0)
        walkTo(40.0)
        assertTrue(SoundPlayer.lastPlayedAt.containsKey(SoundType.APPROACHING))
    }

    @Test
    fun j7StatusBarShowsTeamStatusGpsBatteryNetworkAndPending() {
        // 15% battery is shown in the red colour checked below.
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 15)
        runBlocking { app.database.outbox().insert(OutboxEntity("m1", OutboxEntity.MESSAGE, "{}", System.currentTimeMillis())) }
        // The last sync was 42 s ago; the pending line shows that age in seconds.
        app.session.prefs().edit().putLong("last_sync", System.currentTimeMillis() - 42_000).apply()
        start()

        assertEquals("🐕 K9-1 Psy ratownicze 1 · 2025-014", b.statusTeam.text.toString())
        assertEquals("W terenie", b.statusTeamStatus.text.toString())
        // Tracking is not running yet, so GPS shows as off.
        assertEquals("GPS: wył.", b.statusGps.text.toString())
        assertEquals("🔋 15%", b.statusBattery.text.toString())
        assertEquals(Color.rgb(255, 82, 82), b.statusBattery.currentTextColor)
        // The outbox message inserted above is the one pending item.
        until { activity.pendingCount == 1 }

        TrackingService._signalStatus.value = SignalStatus(3, -95, "LTE", 7, 12, "GPS")
        TrackingService._lastLocation.value = fix(52.33, 20.56, 12f)
        TrackingService._lastUpdateTime.value = System.currentTimeMillis() - 45_000
        TrackingService._isRunning.value = true
        looper.idle()
        // With the last update 45 s old, the GPS text reports no signal instead of accuracy.
        assertTrue(b.statusGps.text.toString(), b.statusGps.text.startsWith("GPS: brak sygnału 4"))
        // The refresh loop redraws the bar every 3 s.
        TrackingService._lastUpdateTime.value = System.currentTimeMillis()
        // A fresh update time makes the next loop pass show the 12 m accuracy of the last fix.
        until { b.statusGps.text.toString() == "GPS ±12 m" }
        // OFFLINE because setUp's network is not validated; the network type and satellite counts
        // come from the SignalStatus set above.
        assertEquals("● OFFLINE ▂▄▆· LTE · 🛰 7/12", b.statusNetwork.text.toString())
        assertTrue(b.statusPending.text.toString(), b.statusPending.text.matches(Regex("⏳ 1 do wysłania · sync \\d+s temu")))
    }

    @Test
    fun j9SosHeldTwoSecondsReachesServerAndBannerFollowsItsStatus() {
        start()
        TrackingService._lastLocation.value = fix(52.3301, 20.5602)
        // A tap is not a hold; holding 2 s triggers the SOS.
        fun touch(action: Int) = SystemClock.uptimeMillis().let { b.btnSos.dispatchTouchEvent(MotionEvent.obtain(it, it, action, 10f, 10f, 0)) }
        touch(MotionEvent.ACTION_DOWN)
        touch(MotionEvent.ACTION_UP)
        // 2.1 s after a release is not a hold, so no SOS row is written.
        looper.idleFor(Duration.ofMillis(2100))
        assertTrue(runBlocking { app.database.outbox().lastSos().first() } == null)
        touch(MotionEvent.ACTION_DOWN)
        // Holding down for 2.1 s passes the 2 s threshold.
        looper.idleFor(Duration.ofMillis(2100))

        var sos: OutboxEntity? = null
        // State 1 means the row was sent; the poll waits for the send in the background.
        until { sos = runBlocking { app.database.outbox().lastSos().first() }; sos?.state == 1 }
        val alert = StubServer.get().stored("alerts").single { it["client_id"].asString == sos!!.clientId }
        // The alert carries the latitude of the last fix.
        assertEquals(52.3301, alert["lat"].asDouble, 1e-9)
        until { b.bannerSos.tag == "waiting" }
        assertEquals(View.VISIBLE, b.bannerSos.visibility)
        assertTrue(b.bannerSos.text.toString(), b.bannerSos.text.startsWith("● SOS wysłany ("))

        // The coordinator takes it; the next sync stores the state and the refresh loop shows it.
        app.network(validated = true, mapTiles = false)
        fun coordinator(status: String) {
            StubServer.get().setSosState(sos!!.clientId, status, "Anna Nowak")
            // The sync runs on IO while the test polls until it finishes, so the main looper stays
            // free for until.
            val sync = GlobalScope.async(Dispatchers.IO) { SyncManager(app).runSync() }
            until { sync.isCompleted }
        }
        coordinator("acknowledged")
        until { b.bannerSos.tag == "confirmed" }
        assertTrue(b.bannerSos.text.toString(), b.bannerSos.text.startsWith("✔ SOS przyjęty przez koordynatora (Anna Nowak, "))
        coordinator("resolved")
        // The resolved state gives the closing text that offers to hide the banner on a tap.
        until { b.bannerSos.text.toString() == "✔ Alarm SOS zamknięty przez koordynatora – dotknij, aby ukryć" }

        // A confirmed banner hides on a tap, and stays hidden.
        b.bannerSos.performClick()
        assertEquals(View.GONE, b.bannerSos.visibility)
        // A later refresh does not show the dismissed banner again.
        activity.refreshSosBanner()
        assertEquals(View.GONE, b.bannerSos.visibility)
    }

    @Test
    fun sosBannerPendingWhileUnsentAndNotHiddenByTap() {
        // State 2 leaves the SOS unsent, so the banner shows as pending.
        runBlocking { app.database.outbox().insert(OutboxEntity("s1", OutboxEntity.SOS, "{}", System.currentTimeMillis(), state = 2)) }
        start()
        until { b.bannerSos.tag == "pending" }
        assertTrue(b.bannerSos.text.startsWith("⚠ SOS jeszcze nie wysłany – brak połączenia."))
        b.bannerSos.performClick()
        // A pending banner ignores taps.
        assertEquals(View.VISIBLE, b.bannerSos.visibility)
    }

    @Test
    fun j11RefreshLoopShowsTheDialogsOfStoredPrefs() {
        val session = app.session
        // Stored SOS navigation: distance_m 1234 shows as 1.23 km in the dialog.
        session.setSosNav("""{"lat":52.34,"lng":20.57,"team_code":"P-2","distance_m":1234.0,"bearing":"NE"}""")
        // A stored check-in prompt time makes the loop show the check-in dialog.
        session.setCheckinPrompt(System.currentTimeMillis())
        session.prefs().edit().putString("base_nav", """{"lat":52.327,"lng":20.553}""").apply()
        app.network(validated = true, mapTiles = false)
        start()

        val sos = dialog("🆘 SOS zespołu P-2 w pobliżu")
        assertTrue(sos.findViewById<TextView>(android.R.id.message)!!.text.startsWith("Zespół P-2 wezwał pomoc: ok. 1.23 km na NE."))
        // Accepting adds a pickup marker for the team.
        sos.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        looper.idle()
        assertTrue(titles().contains("SOS: P-2 (odbiór)"))

        // The stored SOS comes back on the next pass; "Wycisz" ends the alarm that a sync repeats and forgets the SOS.
        SoundPlayer.repeatingSound = SoundType.SOS_NEARBY
        SoundPlayer.repeatUntil = System.currentTimeMillis() + 120_000L
        // A repeater every 4.5 s for SOS_NEARBY; with repeatingSound and repeatUntil set, it is
        // still scheduled 3 s later.
        val alarm = ToneRepeater(4500L, SoundType.SOS_NEARBY, app)
        SoundPlayer.handler.post(alarm)
        looper.idleFor(Duration.ofMillis(3000))
        assertTrue(SoundPlayer.handler.hasCallbacks(alarm))
        // Within one 4.5 s interval after the negative button, the repeater is no longer scheduled
        // and sos_nav is removed.
        dialog("🆘 SOS zespołu P-2 w pobliżu").getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        looper.idleFor(Duration.ofMillis(4500))
        assertFalse(SoundPlayer.handler.hasCallbacks(alarm))
        assertEquals(null, session.prefs().getString("sos_nav", null))

        // The recall is shown once: its stored request is consumed at once.
        dialog("↩ Powrót do bazy")
        // The request is removed from prefs once its dialog is shown.
        assertEquals(null, session.prefs().getString("base_nav", null))

        val checkin = dialog("Kontrola stanu")
        checkin.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        looper.idle()
        // Accepting the check-in clears its prompt time to 0 and closes the dialog.
        assertEquals(0L, session.prefs().getLong("checkin_prompt", 0L))
        assertFalse(checkin.isShowing)

        // Online, the loop also draws the other teams' sectors from the operation map.
        until { titles().contains("Sektor Sektor B – Mogilny Mostek (inny zespół)") }
    }
}
