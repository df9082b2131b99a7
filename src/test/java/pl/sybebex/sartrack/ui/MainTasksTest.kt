/*
 * Robolectric tests that launch MainActivity for a team already joined against StubServer and
 * drive it through its buttons, overflow popup and dialogs. They then check the intents and
 * services started, shared preferences, the outbox and the requests StubServer stored. Each test
 * calls start() itself, because some first prepare the session or run a sync before the activity
 * exists. The helpers share the activity and the asked list: started() drains every intent
 * launched since the last drain, so any other intent it does not return is lost. Dialogs and
 * toasts that appear after database or server work are polled with until rather than assumed.
 */
package pl.sybebex.sartrack.ui

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.descendants
import app.remote.startSpontaneous
import app.sync.SyncManager
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.overlay.Marker
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import pl.sybebex.sartrack.R
import pl.sybebex.sartrack.data.local.OutboxEntity
import pl.sybebex.sartrack.location.TrackingService
import testsupport.FreshApp
import testsupport.StubServer
import testsupport.app
import testsupport.joinStub
import testsupport.network
import testsupport.until
import java.io.File

/**
 * Action and extras of the intent Android starts for a runtime permission request; started()
 * separates requests by ASK, and answer() echoes NAMES with RESULTS so the activity receives them
 * as its permission result.
 */
private const val NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
private const val RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"
private const val ASK = "android.content.pm.action.REQUEST_PERMISSIONS"

/** J8 patrol, J10 overflow menu, J12 app update: MainActivity of a team joined through the stand-in, driven through its views. */
@RunWith(RobolectricTestRunner::class)
class MainTasksTest {
    private lateinit var activity: MainActivity
    /**
     * Read through activity on every use, so it follows whatever start() built and is only valid
     * after start().
     */
    private val b get() = activity.binding
    /**
     * idle() runs work posted to the main thread, so the effects of a click or result are in place
     * before a test asserts on them.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * Filled only by started(), oldest first, and never emptied automatically; answer() therefore
     * takes the newest request that names a permission.
     */
    private val asked = ArrayList<Intent>()

    @get:Rule val fresh = FreshApp()

    @Before
    fun setUp() {
        // Only joins; the activity is built later by start(), after a test has prepared whatever
        // it reads at creation.
        app.joinStub()
    }

    private fun start() {
        // setup() runs create, start and resume, and idle() then flushes anything those steps
        // posted.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        looper.idle()
    }

    /** The newest dialog with [title], once it is shown (some open after a database or server call). */
    private fun dialog(title: String): AlertDialog {
        // until repeats the block until it returns true; the last match is taken because earlier
        // dialogs with the same title stay in the shown list.
        var shown: AlertDialog? = null
        until { shown = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .lastOrNull { it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text == title }; shown != null }
        return shown!!
    }

    /**
     * Throws if the dialog has no message view.
     */
    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** Opens the overflow menu with the menu button and taps the item [id]. */
    private fun menu(id: Int) {
        // getLatestPopupMenu only finds the popup because the button click has just shown it;
        // performIdentifierAction runs the item's handler as a tap would.
        b.fabMenu.performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(id, 0)
        looper.idle()
    }

    /** The newest screen the app started since the last call; permission requests go to [asked] (newest last). */
    private fun started(): Intent? {
        // nextStartedActivity removes and returns the most recent intent until none is left, so
        // each intent is seen by exactly one call.
        val all = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
        // Robolectric hands intents back newest first; reversing keeps asked ordered with the
        // newest last.
        asked.addAll(all.filter { it.action == ASK }.reversed())
        return all.firstOrNull { it.action != ASK }
    }

    private fun AlertDialog.click(which: Int) {
        getButton(which).performClick()
        looper.idle()
    }

    /**
     * Sorted so the comparison does not depend on row order: a break row queued after an in_field
     * row gives listOf("break", "in_field").
     */
    private fun statuses() = runBlocking { app.database.outbox().pending(listOf(OutboxEntity.STATUS)) }
        .map { JsonParser.parseString(it.payload).asJsonObject["status"].asString }.sorted()

    /** Answers the system's permission screen for the newest request that asks for [permission]. */
    private fun answer(permission: String, granted: Boolean) {
        // Moves any requests made since the last drain into asked before searching it.
        started()
        val request = asked.last { it.getStringArrayExtra(NAMES)!!.contains(permission) }
        val names = request.getStringArrayExtra(NAMES)!!
        // Granting in the shadow package manager before replying keeps later permission checks
        // consistent with the reported result.
        if (granted) shadowOf(app).grantPermissions(*names)
        // Every requested name gets the same answer, so denying a request for two permissions
        // sends two PERMISSION_DENIED entries.
        val results = IntArray(names.size) { if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtra(NAMES, names).putExtra(RESULTS, results))
        looper.idle()
    }

    @Test
    fun j8PatrolStartReachesTrackingServiceAndStopSendsStop() {
        start()
        // Location refused at start: the explanation leads to the app's settings.
        answer(Manifest.permission.ACCESS_FINE_LOCATION, false)
        dialog("Lokalizacja wymagana").click(DialogInterface.BUTTON_POSITIVE)
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started()!!.action)
        // Without it the patrol button asks again and starts nothing.
        asked.clear()
        b.btnPatrol.performClick()
        // A refused location permission must leave no service started.
        assertNull(shadowOf(app).nextStartedService)
        answer(Manifest.permission.ACCESS_FINE_LOCATION, true)
        b.btnPatrol.performClick()
        assertEquals(TrackingService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertTrue(app.session.prefs().getBoolean("patrol_active", false))
        // The status row is written asynchronously, so the outbox is polled.
        until { statuses() == listOf("in_field") }

        // While tracking runs the button offers the stop dialog; "break" stops through the STOP action.
        TrackingService._isRunning.value = true
        b.btnPatrol.performClick()
        dialog("Zatrzymać rejestrację?").listView.performItemClick(null, 0, 0L)
        assertEquals("pl.sybebex.sartrack.STOP", shadowOf(app).nextStartedService.action)
        assertFalse(app.session.prefs().getBoolean("patrol_active", true))
        // No sync runs here, so the earlier in_field row is still pending beside the new break
        // row.
        until { statuses() == listOf("break", "in_field") }
    }

    @Test
    fun j10MenuItemsOpenTheirScreens() {
        start()
        // Runs the action and returns the class of the newest screen started; throws if nothing
        // was started.
        fun opened(open: () -> Unit) = open().let { started()!!.component!!.className }
        assertEquals(MapPackagesActivity::class.java.name, opened { menu(R.id.menu_maps) })
        assertEquals(SoundSettingsActivity::class.java.name, opened { menu(95) })
        assertEquals(SettingsActivity::class.java.name, opened { menu(94) })
        assertEquals(HistoryActivity::class.java.name, opened { menu(93) })
        assertEquals(ReportActivity::class.java.name, opened { b.btnReport.performClick() })
        assertEquals(MessagesActivity::class.java.name, opened { b.btnMessages.performClick() })
    }

    @Test
    fun j10MenuItemsQueueOrCallTheServer() {
        start()
        menu(R.id.menu_status)
        // List item 1 of the status dialog queues the break status asserted next.
        dialog("Status zespołu").listView.performItemClick(null, 1, 1L)
        until { statuses() == listOf("break") }

        val token = app.session.token()
        // Counts requests StubServer stored for a route under this session's token; a JSON null
        // token is filtered out before asString, which would throw on it.
        fun calls(route: String) = StubServer.get().stored("requests").count { it["route"].asString == route && it["token"]?.takeIf { t -> !t.isJsonNull }?.asString == token }
        // Taken before the refresh so the assertion covers exactly one new context request.
        val before = calls("GET /api/v1/device/context")
        menu(R.id.menu_refresh)
        // The toast marks the end of the refresh, after which the request count is stable.
        until { ShadowToast.getTextOfLatestToast() == "Zaktualizowano dane akcji" }
        assertEquals(before + 1, calls("GET /api/v1/device/context"))

        // Leaving: confirmed, tracking gets STOP, the server session ends and the join form opens.
        menu(R.id.menu_leave)
        // The queued status still waits for the server: the warning names it.
        assertTrue(dialog("Opuścić akcję?").message().startsWith("UWAGA: 1 rekordów nie zostało jeszcze wysłanych."))
        // dialog() finds the same dialog again, since it is still the newest with this title.
        dialog("Opuścić akcję?").click(DialogInterface.BUTTON_POSITIVE)
        assertEquals("pl.sybebex.sartrack.STOP", shadowOf(app).nextStartedService.action)
        until { activity.isFinishing }
        assertEquals(1, calls("POST /api/v1/auth/logout"))
        assertFalse(app.session.isJoined())
        assertEquals(JoinActivity::class.java.name, started()!!.component!!.className)
    }

    @Test
    fun j10MenuDialogs() {
        start()
        menu(99)
        val info = dialog("2025-014 – Poszukiwania – Puszcza Kampinoska").message()
        // The whole message is passed as the failure text, so a mismatch shows what the dialog
        // held.
        assertTrue(info, info.contains("Skład: Marta Zielińska (przewodnik psa), Piotr Lis (ratownik)\nSektory: Sektor A – Granica\n"))
        assertTrue(info, info.contains("Osoba poszukiwana:\nimię i nazwisko: Jan Kowalski\n"))

        menu(98)
        dialog("Warstwa mapy").listView.performItemClick(null, 0, 0L)
        assertEquals("sar", app.getSharedPreferences("maps", 0).getString("layer", null))

        // Answers the location request made at start-up before the menu asks for phone state.
        answer(Manifest.permission.ACCESS_FINE_LOCATION, true)
        menu(97)
        answer(Manifest.permission.READ_PHONE_STATE, true)
        assertEquals("Typ sieci będzie raportowany", ShadowToast.getTextOfLatestToast())

        menu(96)
        assertEquals("Sprawdzam aktualizacje na serwerze…", ShadowToast.getTextOfLatestToast())

        menu(R.id.menu_battery)
        dialog("Praca w tle").click(DialogInterface.BUTTON_POSITIVE)
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", started()!!.action)

        // Cleared first so the final assertion shows that the menu item turned following back on.
        activity.mapFollowing = false
        menu(90)
        // single fails if the base marker is missing or duplicated; the 1e-9 tolerance makes the
        // coordinate checks effectively exact.
        val base = b.map.overlays.filterIsInstance<Marker>().single { it.title == "Remiza" }.position
        assertEquals(52.327, base.latitude, 1e-9)
        assertEquals(20.553, base.longitude, 1e-9)
        assertTrue(activity.mapFollowing)
    }

    @Test
    fun j10SpontaneousCodeAndNotOurHqDispute() {
        // A validated network lets startSpontaneous reach StubServer before the activity exists.
        app.network(validated = true)
        // The code is passed as typed; the SMS body asserted later shows it as MAPB-77.
        assertTrue(runBlocking { startSpontaneous(app.repo, StubServer.url(), "mapb 77") })
        val ctx = app.session.deviceContext()!!
        // The stored context is rewritten with a claimed spontaneous state before start(), and the
        // copy chain keeps every other field; !! throws if the context has no spontaneous part.
        app.session.saveContext(ctx.copy(operation = ctx.operation.copy(spontaneous = ctx.operation.spontaneous!!.copy(state = "claimed"))))
        start()

        menu(92)
        dialog("Akcja spontaniczna").click(DialogInterface.BUTTON_NEUTRAL)
        // The neutral button starts an SMS screen whose body carries the code.
        assertEquals("MAPB-77", started()!!.getStringExtra("sms_body"))

        menu(91)
        val dispute = dialog("To nie nasz sztab?")
        (dispute.window!!.decorView as ViewGroup).descendants.filterIsInstance<EditText>().single().setText("Sztab z innej gminy")
        // The note typed into the dialog's only EditText is what StubServer must record as the
        // dispute.
        dispute.click(DialogInterface.BUTTON_POSITIVE)
        until { ShadowToast.getTextOfLatestToast() == "Zgłoszono administratorowi systemu" }
        assertTrue(StubServer.get().stored("disputes").any { it["note"].asString == "Sztab z innej gminy" })
    }

    @Test
    fun j12UpdateFromTheStubRefusedOnBadChecksumInstalledOnGood() {
        app.network(validated = true)
        // The sync runs on an IO thread and is polled until done; it leaves the offered update as
        // JSON in the app_update preference.
        val sync = GlobalScope.async(Dispatchers.IO) { SyncManager(app).runSync() }
        until { sync.isCompleted }
        val offered = app.session.prefs().getString("app_update", null)!!
        // Allowing package installs lets the confirmed update continue to the download and install
        // step.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        start()
        // Writes the offer with apply() before the menu reads it, then opens the update dialog and
        // confirms it.
        fun update(stored: String) {
            app.session.prefs().edit().putString("app_update", stored).apply()
            menu(96)
            dialog("Dostępna wersja 1.3.0").click(DialogInterface.BUTTON_POSITIVE)
        }

        // The regex swaps whatever word characters follow "checksum": for "00", so the downloaded
        // file cannot match the offer.
        update(offered.replace(Regex("\"checksum\":\"\\w+\""), "\"checksum\":\"00\""))
        until { ShadowToast.getTextOfLatestToast() == "Aktualizacja nieudana: Plik uszkodzony (błędna suma kontrolna) – spróbuj ponownie" }
        // A refused download leaves no APK in the cache and starts no installer.
        assertFalse(File(app.cacheDir, "updates/sartrack-10.apk").exists())
        assertNull(started())

        update(offered)
        var install: Intent? = null
        // The download is asynchronous, so the drained intents are polled until the installer
        // appears.
        until { install = started(); install != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The installer receives a FileProvider content URI for the cached APK, not a file path.
        assertEquals("content://pl.sybebex.sartrack.files/updates/sartrack-10.apk", install!!.data!!.toString())
        assertTrue(File(app.cacheDir, "updates/sartrack-10.apk").exists())
    }
}
