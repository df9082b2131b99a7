package app.tasks

import kotlinx.coroutines.CoroutineScope
import pl.sybebex.sartrack.SarApp
import pl.sybebex.sartrack.data.remote.MapPackageDto
import pl.sybebex.sartrack.ui.MapPackagesActivity

suspend fun MapPackagesActivity.fetchMapPackages(): List<MapPackageDto>? {
    // Any exception or a missing body yields null.
    val data = runCatching {
        (application as SarApp).repo.createSarApi().mapPackages().body()?.data
    }.getOrNull()
    return data
}
