package app.registry

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.sybebex.sartrack.SarApp
import pl.sybebex.sartrack.data.remote.DeviceContext

@RunWith(RobolectricTestRunner::class)
class SessionStoreTest {

    // A device context as the server sends it on join (sector geometry stays raw JSON).
    private val json = """{"operation":{"id":7,"number":"12/2026","name":"Poszukiwania","status":"active",
        "missing_person":{"wiek":78},"spontaneous":{"code":"WILK-4821","state":"open"}},
        "team":{"id":3,"code":"K1","name":"Burek","color":"#e53935","status":"in_field","members":[],"type":"dog"},
        "role":"team","sectors":[{"geometry":{"type":"Polygon","coordinates":[[[19.9,50.0],[20.0,50.0],[20.0,50.1],[19.9,50.0]]]},
        "properties":{"id":1,"name":"A","color":"#ff9800","status":"open"}}],
        "config":{"gps_interval_seconds":5,"tile_url":null,"tile_attribution":null,"force_sounds":true},
        "messages_last_id":0,"map_packages":[]}"""

    @Test
    fun deviceContextSurvivesARestartAndNullClearsIt() {
        val app = RuntimeEnvironment.getApplication() as SarApp
        val context = Gson().fromJson(json, DeviceContext::class.java)

        app.session.saveContext(context)
        val restored = AppContainer(app).deviceContext()

        assertEquals(context, restored)
        assertEquals(5, restored!!.config.gpsIntervalSeconds)
        assertTrue(AppContainer(app).isJoined())

        app.session.saveContext(null)
        assertNull(app.session.deviceContext())
        assertFalse(app.session.isJoined())
    }
}
