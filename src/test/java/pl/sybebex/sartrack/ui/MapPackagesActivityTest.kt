/*
 * Robolectric tests of MapPackagesActivity, with StubServer supplying the package list, the
 * network marked unvalidated and map tiles off. open() waits for two list rows, the offline
 * checkbox and one package row, and button() expects exactly one MaterialButton, so both assume a
 * single package. A downloaded package lands in filesDir/maps, and a MainActivity built afterwards
 * is checked to read it.
 */
package pl.sybebex.sartrack.ui

import android.widget.CheckBox
import androidx.core.view.descendants
import app.sync.SyncManager
import app.tasks.MapPackageClickListener
import com.google.android.material.button.MaterialButton
import maps.MapPackageFiles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.tileprovider.modules.OfflineTileProvider
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testsupport.FreshApp
import testsupport.app
import testsupport.joinStub
import testsupport.network
import testsupport.until
import java.io.File

/** J23: the offline-maps screen of a team joined through the stand-in server, driven through its views. */
@RunWith(RobolectricTestRunner::class)
class MapPackagesActivityTest {
    /**
     * Directory the downloaded packages are written to; the tests expect it to hold nothing but
     * them.
     */
    private val maps get() = File(app.filesDir, "maps")

    @get:Rule val fresh = FreshApp()

    @Before
    fun setUp() {
        app.network(validated = false, mapTiles = false)
        app.joinStub()
    }

    /** Opens the screen and waits for the server's list: the "always offline" box and one row per package. */
    private fun open() = Robolectric.buildActivity(MapPackagesActivity::class.java).setup().get()
        .also { a -> until { a.binding.list.childCount == 2 } }

    private fun button(activity: MapPackagesActivity) = activity.binding.list.descendants.filterIsInstance<MaterialButton>().single()

    @Test
    fun j23PackageDownloadsWithMatchingChecksum_andTheMapUsesItWhenOfflineIsPreferred() {
        val activity = open()
        (activity.binding.list.getChildAt(0) as CheckBox).performClick()
        assertEquals("Pobierz", button(activity).text.toString())

        button(activity).performClick()
        // The download is asynchronous; the button text changes only once it has finished.
        until { button(activity).text.toString() == "Pobrany ✔ – usuń" }
        assertEquals("Pakiet Kampinos – okolice LKP gotowy do pracy offline.", activity.binding.status.text.toString())
        assertEquals(100, activity.binding.progress.progress)
        val file = File(maps, "5.zip")
        // The saved file must have the same SHA-256 as the source file StubServer serves.
        assertEquals(SyncManager.sha256Of(File("stubs/files/kampinos-lkp.zip")), SyncManager.sha256Of(file))
        assertEquals(listOf("5.zip"), maps.list()!!.toList())

        val map = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Built after the download, the map reads the one archive through OfflineTileProvider and
        // stays off the data connection.
        assertEquals(1, (map.binding.map.tileProvider as OfflineTileProvider).archives.size)
        assertFalse(map.binding.map.useDataConnection())

        // A second click on the downloaded package's button deletes its file.
        button(activity).performClick()
        assertFalse(file.exists())
    }

    @Test
    fun aPackageWhoseChecksumDoesNotMatchIsRefused() {
        val activity = open()
        val pkg = app.session.deviceContext()!!.mapPackages.single()
        // The listener is called directly with a copy of the package whose checksum is replaced,
        // so the downloaded bytes cannot match it.
        MapPackageClickListener(MapPackageFiles.fileFor(activity, pkg), activity, pkg.copy(checksum = "0".repeat(64))).onClick(button(activity))
        until { activity.binding.status.text.startsWith("Błąd") }
        assertEquals("Błąd: Błędna suma kontrolna – pobierz ponownie", activity.binding.status.text.toString())
        // A refused download leaves nothing in the maps directory.
        assertEquals(0, maps.list()!!.size)
    }
}
