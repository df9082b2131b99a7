/*
 * Tests TrackingService under Robolectric by feeding fixes straight into its location listener,
 * changing the battery level and the main looper's clock, and reading the notification shadow, the
 * Room tables and SoundPlayer's record of played types. join stores a server URL, a DeviceContext
 * parsed from JSON with one square sector, and patrol_active; start creates the service and
 * delivers one start command. Checks that depend on Room writes go through until, because those
 * rows land on another thread.
 */
package app.checkin

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.os.BatteryManager
import android.os.Looper
import com.google.android.gms.location.LocationResult
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import pl.sybebex.sartrack.data.remote.DeviceContext
import pl.sybebex.sartrack.location.TrackingService
import sound.SoundPlayer
import sound.SoundType
import testsupport.FreshApp
import testsupport.StubServer
import testsupport.app
import testsupport.count
import testsupport.network
import testsupport.until
import java.time.Duration

/** J13–J15: the tracking service, its loops and the check-in, driven through the service itself. */
@RunWith(RobolectricTestRunner::class)
class TrackingServiceTest {
    private val nm get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    // Sector: a square 21.00–21.01 E, 52.00–52.01 N (about 690 m × 1110 m).
    private fun join(config: String = "", syncSeconds: Int = 300) {
        // The config argument is spliced in after status_interval_seconds, so it must start with a
        // comma, e.g. ,"checkin_enabled":true. syncSeconds fills sync_interval_seconds.
        val json = """{"operation":{"id":7,"number":"7/24","name":"Ćwiczenia","status":"active"},
            "team":{"id":1,"code":"A1","name":"Alfa","color":"#ff0000","status":"ok"},"role":"member",
            "sectors":[{"geometry":{"type":"Polygon","coordinates":[[[21.0,52.0],[21.01,52.0],[21.01,52.01],[21.0,52.01],[21.0,52.0]]]},
            "properties":{"id":1,"name":"S1","color":"#00ff00","status":"active"}}],
            "config":{"gps_interval_seconds":3,"sync_interval_seconds":$syncSeconds,"battery_low_percent":20,
            "geofence_tolerance_m":25,"geofence_enabled":true,"status_interval_seconds":30$config},
            "messages_last_id":0,"map_packages":[]}"""
        app.session.saveServerUrl("http://127.0.0.1:9")
        app.session.saveContext(Gson().fromJson(json, DeviceContext::class.java))
        // The stop and rejection tests read this flag back with a default of true, so only an
        // explicit false written by the service passes.
        app.session.prefs().edit().putBoolean("patrol_active", true).apply()
    }

    @get:Rule val fresh = FreshApp()

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        battery(80)
    }

    /** Starts the service with the intent MainActivity and MainButtonClickListener build. */
    private fun start(): ServiceController<TrackingService> =
        Robolectric.buildService(TrackingService::class.java, Intent(app, TrackingService::class.java)).create().startCommand(0, 1)

    private fun battery(percent: Int) =
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent)

    private fun fix(service: TrackingService, lat: Double, lng: Double = 21.005, acc: Float = 5f) {
        // Longitude 21.005 lies in the middle of the sector, so latitude alone decides inside or
        // outside: 52.00 to 52.01 is inside.
        val loc = Location("fused").apply { latitude = lat; longitude = lng; accuracy = acc; time = System.currentTimeMillis() }
        // The count is taken before the callback, so the wait below expects exactly one new row. A
        // fix that stored no row leaves the wait unsatisfied.
        val rows = count("SELECT count(*) FROM gps_points")
        service.locationListener.onLocationResult(LocationResult.create(listOf(loc)))
        // The point is written on Room's thread: the next step waits for its row.
        until("the fix's gps_points row") { count("SELECT count(*) FROM gps_points") == rows + 1 }
    }

    private fun checkins(missed: Boolean) =
        count("SELECT count(*) FROM outbox WHERE type = 'checkin' AND payload LIKE '%\"missed\":$missed%'")

    private fun posted(title: String) =
        nm.allNotifications.count { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == title }

    private fun played(type: SoundType) = SoundPlayer.lastPlayedAt.containsKey(type)

    @Test
    fun startedServiceRunsInForeground_andStopActionEndsItAndClearsPatrol() {
        join()
        val controller = start()
        val shadow = shadowOf(controller.get())
        assertNotNull(shadow.lastForegroundNotification)
        assertEquals(1001, shadow.lastForegroundNotificationId)
        assertTrue(TrackingService.isRunning.value)

        // The STOP action goes to the same service instance. It must stop itself, leave the
        // foreground, reset isRunning and clear patrol_active.
        controller.withIntent(Intent(app, TrackingService::class.java).setAction("pl.sybebex.sartrack.STOP")).startCommand(0, 2)

        assertTrue(shadow.isStoppedBySelf)
        assertTrue(shadow.isForegroundStopped)
        assertFalse(TrackingService.isRunning.value)
        assertFalse(app.session.prefs().getBoolean("patrol_active", true))
    }

    @Test
    fun fixesAreStoredAndArchived_andLeavingTheSectorAlarmsOnce() {
        join()
        val service = start().get()
        val points = count("SELECT count(*) FROM gps_points")
        val archived = count("SELECT count(*) FROM archive_points")
        fix(service, 52.005)
        // 52.02 and 52.021 lie about 1.1 km north of the 52.01 edge. Two outside fixes in a row
        // must still post the alert only once.
        fix(service, 52.02)
        fix(service, 52.021)
        until("gps points and archive rows") {
            count("SELECT count(*) FROM gps_points") == points + 3 && count("SELECT count(*) FROM archive_points") == archived + 3
        }
        assertEquals(1, posted("Poza sektorem"))
        assertTrue(played(SoundType.OUT_OF_SECTOR))
        assertFalse(played(SoundType.BACK_IN_SECTOR))
        val text = nm.getNotification(1001).extras.getCharSequence(Notification.EXTRA_TEXT).toString()
        assertTrue(text, text.startsWith("±5 m · "))

        fix(service, 52.005)
        assertTrue(played(SoundType.BACK_IN_SECTOR))
        assertEquals(1, posted("Poza sektorem"))
    }

    @Test
    fun geofenceToleranceWidensByAccuracyUpToFiftyMetres() {
        join()
        val service = start().get()
        // One degree of latitude is about 111 195 m, so 20 / 111_195.0 degrees places the fix 20 m
        // south of the 52.0 edge.
        fix(service, 52.0 - 20 / 111_195.0, acc = 1f) // 20 m out, tolerance 25 m: still inside
        assertEquals(0, posted("Poza sektorem"))
        fix(service, 52.0 - 90 / 111_195.0, acc = 80f) // 90 m out, 25 m + at most 50 m: outside
        // A single alert proves the margin is capped. With 80 m accuracy added in full, the
        // tolerance would be 105 m and this fix would count as inside.
        assertEquals(1, posted("Poza sektorem"))
    }

    @Test
    fun batteryAlarmsOncePerThreshold_andRearmsAboveLowPlusFive() {
        join()
        val service = start().get()
        val alarms = { nm.allNotifications.count { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.startsWith("Niski poziom baterii") == true } }
        // With battery_low_percent 20, 18 alarms and 15 stays quiet in the same band. 9 alarms
        // again at a lower threshold.
        battery(18); fix(service, 52.005)
        battery(15); fix(service, 52.005)
        assertEquals(1, alarms())
        battery(9); fix(service, 52.005)
        assertEquals(2, alarms())
        battery(24); fix(service, 52.005)
        battery(18); fix(service, 52.005)
        assertEquals(2, alarms())
        // 24 does not exceed low + 5, so the alarm stays spent and the following 18 is quiet. 26
        // rearms it, so the next 18 alarms a third time.
        battery(26); fix(service, 52.005)
        battery(18); fix(service, 52.005)
        assertEquals(3, alarms())
    }

    @Test
    fun statusReporterQueuesDstatRow() {
        join()
        val rows = count("SELECT count(*) FROM outbox WHERE type = 'dstat'")
        start()
        // Six seconds of looper time covers the reporter's first run. Its outbox row is written
        // off the main thread, hence the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        until("dstat row") { count("SELECT count(*) FROM outbox WHERE type = 'dstat'") == rows + 1 }
        assertNotNull(TrackingService.signalStatus.value)
    }

    @Test
    fun watchdogAlarmsAfterSixtySecondsWithoutFix() {
        join()
        start()
        // Backdating the last update by 61 s puts it past the 60 s limit. Ten seconds of looper
        // time lets the watchdog's next check run.
        TrackingService._lastUpdateTime.value = System.currentTimeMillis() - 61_000L
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(1, posted("Utrata sygnału GPS"))
        assertTrue(played(SoundType.GPS_LOST))
    }

    @Test
    fun syncLoopRaisesOfflineAlarmAfterFiveMinutesWithoutServer() {
        join(syncSeconds = 5)
        // The last good sync is set one millisecond past five minutes ago. With
        // sync_interval_seconds 5, one five-second turn of the loop finds it overdue.
        start().get().lastSyncOkAt = System.currentTimeMillis() - 5 * 60_000L - 1
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        until("offline alarm") { posted("Brak łączności z serwerem") == 1 }
        assertTrue(played(SoundType.OFFLINE))
    }

    @Test
    fun syncLoopStopsTrackingWhenServerRejectsTheSession() {
        join(syncSeconds = 5)
        // The service now reaches StubServer with a token it refuses. The network is validated, so
        // the loop actually makes the call.
        app.session.saveServerUrl(StubServer.url())
        app.session.saveToken("revoked-token")
        app.network(validated = true)
        val service = start().get()
        fix(service, 52.005)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        until("revoked-session alarm") { posted("Sesja urządzenia unieważniona") == 1 }
        // Rejection clears the device context, stops the service and clears patrol_active, just as
        // the explicit STOP does.
        assertNull(app.session.deviceContext())
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertFalse(app.session.prefs().getBoolean("patrol_active", true))
    }

    @Test
    fun checkinPromptAfterInterval_answeredThroughReceiver_queuesAnswer() {
        // With an interval of 5 minutes and the last check-in exactly five minutes ago, the prompt
        // is due at once. A prompt time of 0 means none is open.
        join(""","checkin_enabled":true,"checkin_interval_minutes":5,"checkin_response_minutes":1""")
        app.session.setCheckinPrompt(0L)
        app.session.setCheckinLast(System.currentTimeMillis() - 5 * 60_000L)
        start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        val prompt = nm.getNotification(1002)
        assertNotNull(prompt)

        val answered = checkins(missed = false)
        // Firing the notification's first action runs the answer path through its receiver, as a
        // tap would.
        prompt.actions[0].actionIntent.send()
        until("answered checkin row") { checkins(missed = false) == answered + 1 }
        // Answering resets checkin_prompt to 0. The -1 default makes the check fail if the key
        // were removed instead.
        assertEquals(0L, app.session.prefs().getLong("checkin_prompt", -1L))
    }

    @Test
    fun unansweredCheckinQueuesMissedRowAndAlarm() {
        join(""","checkin_enabled":true,"checkin_interval_minutes":5,"checkin_response_minutes":1""")
        // A prompt opened 61 s ago is past checkin_response_minutes 1, so the first check records
        // it as missed.
        app.session.setCheckinPrompt(System.currentTimeMillis() - 61_000L)
        val missed = checkins(missed = true)
        start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        until("missed checkin row and alarm") { checkins(missed = true) == missed + 1 && posted("Brak odpowiedzi na kontrolę stanu") == 1 }
    }

    @Test
    fun checkinIntervalIsClampedToAtLeastFiveMinutes() {
        // An interval of 1 minute is raised to 5, so a check-in 4 minutes ago is not yet due and
        // no prompt with id 1002 appears. Unclamped, it would already be three minutes overdue.
        join(""","checkin_enabled":true,"checkin_interval_minutes":1,"checkin_response_minutes":1""")
        app.session.setCheckinPrompt(0L)
        app.session.setCheckinLast(System.currentTimeMillis() - 4 * 60_000L)
        start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        assertNull(nm.getNotification(1002))
    }
}
