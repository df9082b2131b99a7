/*
 * Robolectric tests of ReportActivity, which builds a report from the last known location, a
 * category, a description and a camera photo. The report is saved to the outbox as a report row
 * and a photo row linked by client_id, and SyncManager.runSync sends both to StubServer. The
 * camera is simulated by writing a JPEG to the activity's photoFile and returning RESULT_OK.
 * ReportBitmapTask is also run on its own to show how photos are halved until the longer side fits
 * 2048.
 */
package pl.sybebex.sartrack.ui

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.net.Uri
import android.provider.MediaStore
import android.widget.RadioButton
import app.sync.SyncManager
import app.tasks.ReportBitmapTask
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pl.sybebex.sartrack.location.TrackingService
import testsupport.FreshApp
import testsupport.StubServer
import testsupport.app
import testsupport.joinStub
import testsupport.network
import testsupport.until
import java.io.File

/** J19: the report screen of a team joined through the stand-in server, driven through its views. */
@RunWith(RobolectricTestRunner::class)
class ReportActivityTest {
    @get:Rule val fresh = FreshApp()

    @Before
    fun setUp() {
        app.network(validated = true)
        app.joinStub()
    }

    /** A JPEG of the given size, as a camera writes it. */
    private fun jpeg(width: Int, height: Int): ByteArray = java.io.ByteArrayOutputStream().also {
        // A blank bitmap of the given size compressed at quality 95; only its dimensions matter to
        // the tests.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, it)
    }.toByteArray()

    /**
     * Decodes the bounds only, giving width to height without loading the pixels.
     */
    private fun size(file: File) = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        .also { BitmapFactory.decodeFile(file.path, it) }.let { it.outWidth to it.outHeight }

    /**
     * Gson parses into a plain Map, so numbers come back as Double; that is why lat is compared
     * with 52.3401.
     */
    private fun queued(type: String) = runBlocking { app.database.outbox().pending(listOf(type)) }
        .map { Gson().fromJson(it.payload, Map::class.java) }

    @Test
    fun j19ReportWithCategoryDescriptionAndPhotoIsQueuedShrunkAndSynced() {
        // The last location is set before the screen is built, so it shows that position.
        TrackingService._lastLocation.value = Location("fused").apply { latitude = 52.3401; longitude = 20.5702; accuracy = 6f }
        val activity = Robolectric.buildActivity(ReportActivity::class.java).setup().get()
        assertTrue(activity.binding.locationText.text.startsWith("Lokalizacja: 52"))
        // Granted before the tap so the photo button launches the camera instead of asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

        activity.binding.photoButton.performClick()
        val camera = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The camera writes its JPEG to the file behind the FileProvider URI it was given.
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The camera's output URI is the FileProvider path of photoFile under photos.
        assertEquals("content://pl.sybebex.sartrack.files/photos/${activity.photoFile.name}", output.toString())
        activity.photoFile.writeBytes(jpeg(3000, 1000))
        // The result carries no data because the photo is read from photoFile.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)
        // The photo is handled asynchronously; a thumbnail in the container signals it is done.
        until { activity.binding.photoContainer.childCount == 1 }

        activity.findViewById<RadioButton>(1001).performClick()
        activity.binding.descriptionInput.setText("Plecak przy ścieżce")
        activity.binding.submitButton.performClick()
        // The screen finishes once the report is saved.
        until { activity.isFinishing }
        assertEquals("Zgłoszenie zapisane – wysyłanie…", ShadowToast.getTextOfLatestToast())

        val report = queued("report").single()
        val photo = queued("photo").single()
        assertEquals(listOf("item", "Plecak przy ścieżce", 52.3401), listOf(report["category"], report["description"], report["lat"]))
        assertEquals(report["client_id"], photo["report_client_id"])
        val file = File(photo["path"] as String)
        // 3000 x 1000 is halved once to 1500 x 500, whose longer side fits 2048.
        assertEquals(1500 to 500, size(file))

        runBlocking { SyncManager(app).runSync() }
        val stub = StubServer.get()
        assertEquals("Plecak przy ścieżce", stub.stored("reports").single { it["client_id"].asString == report["client_id"] }["description"].asString)
        // The attachment's checksum equals that of the shrunk file, so the shrunk copy is what was
        // uploaded.
        assertEquals(SyncManager.sha256Of(file), stub.stored("attachments").single { it["report_client_id"].asString == report["client_id"] }["checksum"].asString)
    }

    @Test
    fun withoutAFixTheReportGoesWithoutLocation() {
        val activity = Robolectric.buildActivity(ReportActivity::class.java).setup().get()
        // With no location set, the screen warns that the report will be saved without one.
        assertEquals("Brak bieżącej pozycji GPS – zgłoszenie zostanie zapisane bez lokalizacji.", activity.binding.locationText.text.toString())
        activity.binding.submitButton.performClick()
        until { activity.isFinishing }
        val report = queued("report").single()
        // Submitting untouched gives the category trace, a null lat and no photo rows.
        assertEquals("trace", report["category"])
        assertNull(report["lat"])
        assertTrue(queued("photo").isEmpty())
    }

    @Test
    fun shrinkHalvesUntilTheLongerSideFits2048() {
        val activity = Robolectric.buildActivity(ReportActivity::class.java).setup().get()
        // Writes a JPEG of the given size, runs ReportBitmapTask on it directly as a coroutine
        // block, and returns the file's new size.
        fun shrink(width: Int, height: Int) = File(app.filesDir, "p$width.jpg").also { f ->
            f.writeBytes(jpeg(width, height))
            runBlocking { (ReportBitmapTask(activity, f, null) as suspend CoroutineScope.() -> Unit).invoke(this) }
        }.let { size(it) }
        // 2048 x 2200 has a longer side over 2048, so one halving gives 1024 x 1100.
        assertEquals(1024 to 1100, shrink(2048, 2200))
        // 4100 x 1000 halves to 2050 x 500, still over 2048, and again to 1025 x 250.
        assertEquals(1025 to 250, shrink(4100, 1000))
        // A longer side of exactly 2048 already fits, so the size is unchanged.
        assertEquals(2048 to 1536, shrink(2048, 1536))
    }
}
