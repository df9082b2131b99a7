/*
 * Downloads one map package on the IO dispatcher, then hides the progress bar whatever the
 * outcome. Only on success does it show a ready message and reload the package list.
 */
package app.tasks

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.sybebex.sartrack.data.remote.MapPackageDto
import pl.sybebex.sartrack.ui.MapPackagesActivity

class MapPackageDownloadUpdater(private val activity: MapPackagesActivity, private val pkg: MapPackageDto) : suspend (CoroutineScope) -> Unit { override suspend fun invoke(scope: CoroutineScope) {
    val ok = withContext(Dispatchers.IO) { downloadMapPackage(activity, pkg) }
    // Failures need no handling here, because downloadMapPackage has already reported the error to
    // the activity before returning false.
    activity.binding.progress.visibility = View.GONE
    if (ok) {
        activity.binding.status.text = "Pakiet ${pkg.name} gotowy do pracy offline."
        activity.loadPackages()
    }
} }
