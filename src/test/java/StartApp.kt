/*
 * Drives the join flow the way a launch or a followed link would, then dumps what each screen
 * shows. start prepares WorkManager and the network state, picks a launcher or VIEW intent and
 * builds JoinActivity. It pumps the main looper until the form stops showing progress or the
 * activity finishes. It then passes whichever screen is current to show, which prints the visible
 * texts and renders the window to a PNG.
 */
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.descendants
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import pl.sybebex.sartrack.SarApp
import pl.sybebex.sartrack.ui.JoinActivity
import pl.sybebex.sartrack.ui.MainActivity
import testsupport.StubServer
import testsupport.network
import java.io.File

/**
 * Starts the app in Robolectric as a user opens it: the launcher opens JoinActivity; prints the screen's texts and
 * saves target/start-join.png. With -Dlink=<sartrack link> (or -Dlink=seed for the stand-in's own QR link; {stub} in
 * a link stands for the stand-in's address) it starts the stand-in in stubs/, opens the link as the browser does and
 * follows the app to the map: target/start-map.png.
 * Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dlink=seed]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // On a phone the library manifests start WorkManager; they are not merged here.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // The phone is online: its network is validated, as Android reports a working connection.
        (app as SarApp).network(validated = true)
        // "seed" builds a join link from StubServer's address and QR token. Any other value is
        // used as given, after {stub} is replaced. Without the property, link is null, which
        // selects the launcher intent.
        val link = System.getProperty("link")?.let {
            if (it == "seed") "sartrack://join?s=${StubServer.url()}&t=${StubServer.qrToken()}" else it.replace("{stub}", StubServer.url())
        }
        val intent = if (link == null) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        else Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // setClass pins the component, so even the VIEW intent opens JoinActivity directly instead
        // of going through intent resolution. setup() drives the activity to resumed.
        val join = Robolectric.buildActivity(JoinActivity::class.java, intent.setClass(app, JoinActivity::class.java)).setup().get()
        // A link's join runs on other threads while the form shows its progress bar.
        do { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } while (!join.isFinishing && join.binding.progressBar.isShown)
        // A finishing JoinActivity is not captured; only the screen it started is.
        if (!join.isFinishing) show(join, "join")
        // Android starts the activity the app asks for: the map, once joined.
        shadowOf(join).nextStartedActivity?.let { show(Robolectric.buildActivity(MainActivity::class.java, it).setup().get(), "map") }
    }

    /** Prints the texts of the visible views and saves the window as target/start-<name>.png. */
    private fun show(activity: Activity, name: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView as ViewGroup
        println("=== ${activity.javaClass.simpleName}")
        root.descendants.filterIsInstance<TextView>().filter { it.isShown }
            .map { if (it is EditText && it.text.isEmpty()) "[${it.hint}]" else it.text.toString() }
            .filter { it.isNotBlank() }.forEach { println("  $it") }
        val png = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(png))
        File("target").mkdirs()
        File("target/start-$name.png").outputStream().use { png.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screenshot: target/start-$name.png")
    }
}
