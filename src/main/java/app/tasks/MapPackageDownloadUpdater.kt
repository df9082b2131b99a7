package app.tasks

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.sybebex.sartrack.data.remote.MapPackageDto
import pl.sybebex.sartrack.ui.MapPackagesActivity

class MapPackageDownloadUpdater(private val thisTask: MapPackagesActivity, private val pkg: MapPackageDto) : suspend (CoroutineScope) -> Unit { override suspend fun invoke(scope: CoroutineScope) {
    // Runs on IO; download errors are already shown by the downloader.
    val ok = withContext(Dispatchers.IO) { downloadMapPackage(thisTask, pkg) }
    // Hidden whether the download succeeded or failed.
    thisTask.binding.progress.visibility = View.GONE
    if (ok) {
        thisTask.binding.status.text = "Pakiet ${pkg.name} gotowy do pracy offline."
        // Reloads the list so the new package appears.
        thisTask.loadPackages()
    }
} }
