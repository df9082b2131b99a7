package app.tasks

import kotlinx.coroutines.CoroutineScope
import pl.sybebex.sartrack.SarApp
import pl.sybebex.sartrack.ui.MapPackagesActivity

suspend fun CoroutineScope.MapPackagesLoader(activity: MapPackagesActivity): List<*>? {
    // Any exception or a missing body yields null.
    val data = runCatching {
        (activity.application as SarApp).appContainer.api.mapPackages().body()?.data as List<*>?
    }.getOrNull()
    return data
}
