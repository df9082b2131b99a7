/*
 * Robolectric tests that change each setting on SettingsActivity and check it where it is read: in
 * the join and team proposals CoordinationServer records, and in MainActivity's map overlays and
 * window flags. The server and what it stored outlive each test, so proposals are checked with
 * contains rather than by position. Views are matched by type and visible text, so a changed label
 * or a second matching view fails the lookup.
 */
package pl.sybebex.sartrack.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.descendants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.overlay.OverlayWithIW
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.FreshApp
import testsupport.StubServer
import testsupport.app
import testsupport.joinStub
import testsupport.network
import testsupport.until
import java.time.Duration

/** J20: the settings screen, each setting seen by its reader (the join, the server, the map). */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val looper get() = shadowOf(Looper.getMainLooper())

    @get:Rule val fresh = FreshApp()

    /**
     * setup runs create, start and resume; a caller can pass the intent another screen started, so
     * the extras that screen put in it arrive.
     */
    private fun settings(intent: Intent = Intent(app, SettingsActivity::class.java)) =
        Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()

    /**
     * All views of type V under the decor view, in tree order; callers take single, which fails on
     * zero or several matches and so also asserts that the screen shows exactly one.
     */
    private inline fun <reified V : View> Activity.views() = (window.decorView as ViewGroup).descendants.filterIsInstance<V>().toList()
    private fun Activity.button(text: String) = views<Button>().single { it.text == text }
    private fun Activity.texts() = views<TextView>().map { it.text.toString() }

    /**
     * Pairs of name and type from every proposal the server recorded; a JSON null or absent field
     * becomes null, so a proposal sent without a type matches a pair with null.
     */
    private fun proposals() = StubServer.get().stored("proposals").map {
        it["name"]?.takeIf { n -> !n.isJsonNull }?.asString to it["type"]?.takeIf { t -> !t.isJsonNull }?.asString
    }

    @Test
    fun j20NameSavedOnTheJoinFormsSettingsIsWhatTheJoinSendsAndLinksOpenTheirScreens() {
        val join = Robolectric.buildActivity(JoinActivity::class.java,
            Intent(Intent.ACTION_MAIN).setClass(app, JoinActivity::class.java)).setup().get()
        join.binding.settingsButton.performClick()
        val s = settings(shadowOf(join).nextStartedActivity)
        assertTrue(s.texts().contains("Nazwa i typ zostaną wysłane do sztabu przy dołączeniu do akcji."))
        s.views<EditText>().single().setText("Wilk + Luna")
        s.button("Zapisz").performClick()
        assertEquals("Zapisano", ShadowToast.getTextOfLatestToast())
        s.button("🔔 Dźwięki").performClick()
        assertEquals(SoundSettingsActivity::class.java.name, shadowOf(s).nextStartedActivity.component!!.className)
        s.button("🗺 Moje trasy (historia akcji)").performClick()
        assertEquals(HistoryActivity::class.java.name, shadowOf(s).nextStartedActivity.component!!.className)

        // Joining with the seed's operation number, team code and PIN; the server records a
        // proposal when the join request carries a proposed name or type, which is where the saved
        // name must appear.
        join.binding.serverInput.setText(StubServer.url())
        join.binding.operationInput.setText(StubServer.operationNumber())
        join.binding.teamInput.setText(StubServer.teamCode())
        join.binding.pinInput.setText(StubServer.pin())
        join.binding.joinButton.performClick()
        until { join.isFinishing }
        assertTrue(proposals().contains("Wilk + Luna" to null))
    }

    @Test
    fun j20ProposalWhileJoinedReachesTheServerWithATypeOrWithout() {
        // Joined before the screen opens, so the screen finds the team's type and the config's
        // type list in the saved context.
        app.joinStub()
        var s = settings()
        val spinner = s.views<Spinner>().single()
        // "no type", then the config's types; the team's own type (dog) is chosen.
        assertEquals(listOf("— bez typu —", "🐕 Zespół z psem", "🚶 Patrol pieszy"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        assertEquals(1, spinner.selectedItemPosition)
        // Padded with spaces: the proposal that reaches the server has them trimmed.
        s.views<EditText>().single().setText(" Burek i spółka ")
        spinner.setSelection(2)
        s.button("Zapisz i wyślij do sztabu").performClick()
        // The call is answered on another thread; waiting for the toast makes sure the proposal is
        // stored before it is read.
        until { ShadowToast.getTextOfLatestToast() == "Wysłano do sztabu" }
        assertTrue(proposals().contains("Burek i spółka" to "foot"))

        // The server's answer (the context) shows the pending proposal; the saved type is selected.
        s = settings()
        assertTrue(s.texts().contains("Propozycja czeka na decyzję sztabu."))
        assertEquals(2, s.views<Spinner>().single().selectedItemPosition)
        // Selecting no type sends only the name; both proposals stay stored, so the wait looks for
        // the newer one among them.
        s.views<Spinner>().single().setSelection(0)
        s.button("Zapisz i wyślij do sztabu").performClick()
        until { proposals().contains("Burek i spółka" to null) }
    }

    @Test
    fun j20HiddenSectorsToggleHidesOtherTeamsSectorsOnTheMapAndKeepScreenOnHoldsIt() {
        app.joinStub()
        // Online for the app (validated); osmdroid sees no connection, so it fetches no tiles.
        app.network(validated = true, mapTiles = false)
        val map = Robolectric.buildActivity(MainActivity::class.java).setup()
        fun otherSectors() = map.get().binding.map.overlays.filterIsInstance<OverlayWithIW>().filter { it.title?.endsWith("(inny zespół)") == true }
        until { otherSectors().isNotEmpty() }
        assertEquals(0, map.get().window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        map.pause().stop()
        val s = settings()
        s.views<CompoundButton>().single { it.text == "Ukryj sektory innych zespołów" }.performClick()
        s.views<CompoundButton>().single { it.text.startsWith("Nie wygaszaj ekranu") }.performClick()
        map.restart().start().resume()
        // Right after the return they are still drawn: the setting takes effect at the next
        // overlay refresh, not on resume.
        assertTrue(otherSectors().isNotEmpty())
        // The next overlay refresh (every 15 s) leaves them out.
        map.get().lastOverlayRefreshAt = 0L
        // Each round moves the main looper's clock 3 s ahead so that timed posts run; until gives
        // up after 600 rounds.
        until { looper.idleFor(Duration.ofSeconds(3)); otherSectors().isEmpty() }
        assertTrue(map.get().window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
    }
}
