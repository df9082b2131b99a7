/*
 * Drives JoinActivity end to end against StubServer: the join form, join links and QR scan
 * results, and the start of a spontaneous action. Each case opens the activity with a launcher or
 * view intent, acts on its binding, then waits with until for the activity to finish or a message
 * to appear, because the join completes off the main looper. A finished activity that started
 * MainActivity counts as reaching the map. A failed join must leave the form usable and the
 * session not joined.
 */
package pl.sybebex.sartrack.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.view.descendants
import com.google.zxing.client.android.Intents
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import prefs.saveTeamName
import testsupport.FreshApp
import testsupport.StubServer
import testsupport.app
import testsupport.joinStub
import testsupport.network

/** J1 start, J2 join from the form, J3 join link and QR result, J4 spontaneous action: JoinActivity against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class JoinActivityTest {
    private lateinit var activity: JoinActivity
    /**
     * A getter, so after open() replaces the activity, b reads the new one's binding.
     */
    private val b get() = activity.binding

    @get:Rule val fresh = FreshApp()

    @Before
    fun setUp() {
        // Online as Android sees it (a validated network), so a spontaneous action registers at once.
        app.network(validated = true)
    }

    /** Opens JoinActivity as the launcher (no link) or as a browser/camera opens a link. */
    private fun open(link: String? = null) {
        // ACTION_VIEW with a data URI is how a link reaches the activity; setClass below makes
        // either intent start JoinActivity directly.
        val intent = if (link == null) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        else Intent(Intent.ACTION_VIEW, Uri.parse(link))
        activity = Robolectric.buildActivity(JoinActivity::class.java, intent.setClass(app, JoinActivity::class.java)).setup().get()
    }

    /** The join runs on other threads: idles the main looper until the screen is left or shows [message]. */
    private fun until(message: String? = null) {
        // At most 500 rounds with a 10 ms sleep each, about 5 s plus idling, before failing with
        // the message on screen.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            // With no message given, only a finishing activity ends the wait. A prefix match is
            // used because some messages end with varying details.
            if (activity.isFinishing || message != null && b.messageView.text.toString().startsWith(message)) return
            Thread.sleep(10)
        }
        fail("still waiting, message: " + b.messageView.text)
    }

    private fun assertOnMap() {
        assertTrue(activity.isFinishing)
        // The next started activity must be the map screen.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    private fun assertFormBack(message: String) {
        until(message)
        assertFalse(activity.isFinishing)
        // The progress bar is gone and both buttons are enabled again, so the user can retry.
        assertEquals(View.GONE, b.progressBar.visibility)
        assertTrue(b.joinButton.isEnabled && b.scanButton.isEnabled)
        assertFalse(app.session.isJoined())
    }

    @Test
    fun startShowsTheJoinFormAndJoinedGoesStraightToTheMap() {
        open()
        assertEquals("Dołącz", b.joinButton.text.toString())
        assertEquals(View.VISIBLE, b.serverInput.visibility)
        assertFalse(activity.isFinishing)

        // A joined session is now stored, so opening again skips the form.
        app.joinStub(qr = true)
        open()
        assertOnMap()
    }

    private fun form(server: String, pin: String = StubServer.pin()) {
        b.serverInput.setText(server)
        b.operationInput.setText(StubServer.operationNumber())
        // The team code is typed in lower case, and the join in j2 still succeeds with it.
        b.teamInput.setText(StubServer.teamCode().lowercase())
        b.pinInput.setText(pin)
        b.joinButton.performClick()
    }

    @Test
    fun j2JoinFromTheFormEndsOnTheMapWithTheServersContext() {
        saveTeamName(app, "Mateusz + Burek")
        open()
        form(StubServer.url())
        // The scan button is disabled as soon as the join starts.
        assertFalse(b.scanButton.isEnabled)
        until()
        assertOnMap()
        val ctx = app.session.deviceContext()!!
        assertEquals(StubServer.teamId(), ctx.team.id)
        assertEquals(StubServer.operationId(), ctx.operation.id)
        assertTrue(app.session.token() != null)
        // The team name from the settings goes with the join as a proposal.
        assertTrue(StubServer.get().stored("proposals").any { it["name"].asString == "Mateusz + Burek" })
    }

    @Test
    fun j2ErrorsShowOnTheFormAndTheButtonsComeBack() {
        open()
        // The same server over plain http is refused.
        form(StubServer.url().replace("https://", "http://"))
        assertFormBack("Adres serwera musi zaczynać się od https://")
        form(StubServer.url(), pin = "0000")
        assertFormBack("Błędny PIN zespołu.")
        // Port 1 on the loopback address refuses the connection. The message has the error
        // appended, so only its start is compared.
        form("https://127.0.0.1:1")
        assertFormBack("Brak połączenia z serwerem: ")
    }

    @Test
    fun j3JoinLinkEndsOnTheMap() {
        // The server URL is encoded into the s parameter and comes back decoded as the session's
        // serverUrl.
        open("sartrack://join?s=" + Uri.encode(StubServer.url()) + "&t=" + StubServer.qrToken())
        until()
        assertOnMap()
        assertEquals(StubServer.teamId(), app.session.deviceContext()!!.team.id)
        assertEquals(StubServer.url(), app.session.serverUrl())
    }

    /** The QR button opens the scanner; [code] comes back as the scanner's answer. */
    private fun scan(code: String): Intent {
        b.scanButton.performClick()
        // The scanner intent is captured instead of run, and the code is fed back as its RESULT
        // extra.
        val scan = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, code))
        return scan
    }

    @Test
    fun j3ScanButtonAsksForAQrCodeAndForeignOrIncompleteCodesShowTheirMessage() {
        open()
        val scan = scan("https://example.com/x")
        assertEquals("QR_CODE", scan.getStringExtra(Intents.Scan.FORMATS))
        assertFalse(scan.getBooleanExtra(Intents.Scan.BEEP_ENABLED, true))
        assertFalse(scan.getBooleanExtra(Intents.Scan.ORIENTATION_LOCKED, true))
        assertTrue(scan.getStringExtra(Intents.Scan.PROMPT_MESSAGE)!!.startsWith("Zeskanuj kod QR"))
        assertEquals("To nie jest kod dołączenia SAR TRACK.", b.messageView.text.toString())
        // A join link with s but no t is reported as incomplete.
        scan("sartrack://join?s=https://x")
        assertEquals("Niepełny kod QR.", b.messageView.text.toString())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun j4StartASpontaneousActionEndsOnTheMapAndRegistersWithTheServer() {
        open()
        b.serverInput.setText(StubServer.url())
        b.spontStartButton.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's two text fields are the generated identifier and the team name, in that
        // order.
        val (idInput, nameInput) = (dialog.window!!.decorView as ViewGroup).descendants.filterIsInstance<EditText>().toList()
        val code = idInput.text.toString()
        // The generated identifier is capital letters, a dash and four digits; the operation
        // number becomes SP- followed by it.
        assertTrue(code, code.matches(Regex("[A-Z]+-[0-9]{4}")))
        nameInput.setText("Mateusz + Burek")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until()
        assertOnMap()
        val ctx = app.session.deviceContext()!!
        assertEquals("SP-$code", ctx.operation.number)
        assertTrue(ctx.operation.id != 0L && app.session.token() != null)
        assertEquals("Mateusz + Burek", ctx.team.name)
    }

    @Test
    fun j4MalformedIdentifierShowsItsRule() {
        // The identifier a! breaks the identifier rule, so the link fails without joining.
        open("sartrack://spont?c=a!&s=" + Uri.encode(StubServer.url()))
        until("Identyfikator akcji: 4–24 znaki")
        assertFalse(activity.isFinishing)
        assertFalse(app.session.isJoined())
    }
}
