/*
 * Fetches the list of map packages and rebuilds the activity's list view from it. The server list
 * is fetched on the IO dispatcher. If that yields null, the packages saved in the session's device
 * context are used instead, or otherwise an empty list. The rebuilt view starts with an
 * offline-preference checkbox backed by shared preferences. One row per package follows, each with
 * a description and a button whose label depends on whether the package file is already on disk.
 */
package app.tasks

import android.content.Context
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import maps.MapPackageFiles
import pl.sybebex.sartrack.SarApp
import pl.sybebex.sartrack.data.remote.MapPackageDto
import pl.sybebex.sartrack.ui.MapPackagesActivity

/**
 * Wczytuje listę pakietów map i buduje jej widok: przełącznik „zawsze offline"
 * oraz wiersz z opisem i przyciskiem dla każdego pakietu.
 */
class MapPackagesLoader(private val activity: MapPackagesActivity) : suspend (CoroutineScope) -> Unit {
    /**
     * Invoking the loader as a coroutine block simply delegates to run, so both entry points
     * behave the same.
     */
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        val fetched: List<MapPackageDto>? = withContext(Dispatchers.IO) { activity.fetchMapPackages() }
        // Bez listy z serwera: pakiety z zapisanego kontekstu urządzenia
        val packages = fetched
            ?: (activity.application as SarApp).repo.session.deviceContext()?.mapPackages
            ?: emptyList()

        // Clearing first keeps repeated loads from stacking duplicate checkboxes and rows.
        activity.binding.list.removeAllViews()
        val list = activity.binding.list
        val box = CheckBox(activity)
        box.text = "Zawsze używaj map offline (także przy zasięgu)"
        // The checkbox reads and writes the "prefer_offline" key in the "maps" preferences file,
        // defaulting to false. Each toggle is saved asynchronously with apply.
        box.isChecked = activity.getSharedPreferences("maps", Context.MODE_PRIVATE).getBoolean("prefer_offline", false)
        box.setOnCheckedChangeListener { _, checked ->
            activity.getSharedPreferences("maps", Context.MODE_PRIVATE).edit()
                .putBoolean("prefer_offline", checked).apply()
        }
        list.addView(box)

        // An empty list only sets the status message; the checkbox stays, and the loop below adds
        // no rows.
        if (packages.isEmpty()) {
            activity.binding.status.text = "Brak pakietów na serwerze. Poproś koordynatora o przygotowanie mapy obszaru."
        }
        for (p in packages) {
            val row = LinearLayout(activity)
            row.orientation = LinearLayout.VERTICAL
            row.setPadding(0, 16, 0, 16)
            // The file's existence is checked once, while the row is built, so the label does not
            // update on its own later.
            val file = MapPackageFiles.fileFor(activity, p)
            val view = TextView(row.context)
            // Size is shown in mebibytes with one decimal, using the default locale's decimal
            // mark; for example, 52,428,800 bytes shows as 50.0. A missing source or license
            // prints as empty.
            view.text = "${p.name}\n${p.format} · zoom ${p.minZoom}–${p.maxZoom} · " +
                "${"%.1f".format(p.size / 1048576.0)} MB\n${p.source ?: ""} ${p.license ?: ""}"
            view.textSize = 15f
            row.addView(view)
            val button = MaterialButton(row.context, null)
            button.text = if (file.exists()) "Pobrany ✔ – usuń" else "Pobierz"
            button.setOnClickListener(MapPackageClickListener(file, activity, p))
            row.addView(button)
            list.addView(row)
        }
    }
}

/**
 * Any exception during the request is turned into null, as is a missing body. The loader treats
 * both the same way and falls back to the saved packages.
 */
suspend fun MapPackagesActivity.fetchMapPackages(): List<MapPackageDto>? {
    return runCatching {
        (application as SarApp).repo.createSarApi().mapPackages().body()?.data
    }.getOrNull()
}
