/*
 * Builds one of two screens chosen by the launching intent's "op_key" string extra: either a text
 * line above an osmdroid map for one operation's archived route, or a list of past operations with
 * a button that fetches more from the server. Every view is created in code rather than inflated.
 * Loading runs in coroutines launched in lifecycleScope, so it stops when the activity is
 * destroyed. In list mode the click listener and the loader get the same mutable holder of
 * entries, so each sees whatever the other puts there.
 */
package pl.sybebex.sartrack.ui

import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import org.osmdroid.views.MapView
import pl.sybebex.sartrack.SarApp
import pl.sybebex.sartrack.data.local.ArchiveOpEntity
import app.registry.ComponentRegistry
import app.tasks.ArchiveRouteLoader
import app.tasks.HistoryLoader
import app.tasks.ItemClickListener
import app.tasks.ServerSyncClickListener
import app.tasks.TileUrlSource

/**
 * Two-in-one screen:
 *  - list of operations the device took part in (no `op_key` extra);
 *  - archived route of a single operation on the map (`op_key` extra).
 */
class HistoryActivity : AppCompatActivity() {

    @JvmField
    val dateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale("pl", "PL"))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives null, which selects the operation list.
        val opKey = intent.getStringExtra("op_key")

        if (opKey != null) {
            // ── Archive-route view ─────────────────────────────────────
            val container = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }

            val info = TextView(this).apply {
                setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8))
                textSize = 14f
            }

            val mapView = MapView(this).apply {
                setMultiTouchControls(true)
                val deviceContext = appRegistry().session.deviceContext()
                // First layer from the operation's configuration, else the app's default one.
                val defaultLayer = deviceContext?.config?.mapLayers?.firstOrNull()
                    ?: MainActivity.mapLayers.first()
                val url = defaultLayer.url
                // The tile source name is built from the URL's hash, so each distinct layer URL
                // gets its own name; osmdroid keys its tile cache by that name.
                setTileSource(TileUrlSource(url, "hist-${url.hashCode()}", defaultLayer.maxZoom, arrayOf(url)))
            }

            container.addView(info)
            // Zero height with weight 1 makes the map take all the space left under the info text.
            container.addView(mapView, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f
            ))

            setContentView(container)
            // The loader gets the key and both views, so it can fill them once the route is read.
            lifecycleScope.launch(block = ArchiveRouteLoader(this, opKey, info, mapView))
        } else {
            // ── Operation list view ────────────────────────────────────
            title = "Moje trasy"
            val container = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8))
            }
            val hint = TextView(this).apply {
                text = "Akcje, w których brałeś udział, z przebytą trasą. Historii nie można usunąć z aplikacji."
                textSize = 13f
                alpha = 0.75f
            }
            container.addView(hint)
            val syncButton = Button(this).apply { text = "⇩ Uzupełnij z serwera" }
            container.addView(syncButton)
            val list = ListView(this)
            container.addView(list, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f
            ))
            setContentView(container)

            // Entries shown in the list, shared by the click listener and the loader.
            val items = Ref.ObjectRef<List<ArchiveOpEntity>>()
            // Starts empty rather than unset, so the listener never reads an unset holder if a
            // click comes before loading finishes.
            items.element = emptyList()
            list.setOnItemClickListener(ItemClickListener(this, items))
            lifecycleScope.launch(block = HistoryLoader(this, items, list))
            syncButton.setOnClickListener(ServerSyncClickListener(this, syncButton, 0))
        }
    }

    fun appRegistry(): ComponentRegistry = (application as SarApp).repo

    /**
     * Converts dp to pixels and truncates, e.g. 12 dp at density 2.75 gives 33.0, which becomes 33
     * px.
     */
    fun dpToPx(value: Int): Int {
        return (value * resources.displayMetrics.density).toInt()
    }
}
