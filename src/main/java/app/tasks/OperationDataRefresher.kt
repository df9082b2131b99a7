/*
 * Fetches the device context with FetchDeviceContext on the IO dispatcher. Back on the caller's
 * context, it redraws the sectors and shows a toast chosen by whether the fetch returned data.
 */
package app.tasks

import app.remote.FetchDeviceContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.sybebex.sartrack.data.remote.DeviceContext
import pl.sybebex.sartrack.ui.MainActivity

class OperationDataRefresher(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit { override suspend fun invoke(scope: CoroutineScope) {
    val data: DeviceContext? = withContext(Dispatchers.IO) { FetchDeviceContext(activity.repo)() }
    // Sectors are redrawn only when the fetch returned data; null is reported as no connection.
    if (data != null) activity.drawSectors()
    activity.showToast(if (data != null) "Zaktualizowano dane akcji" else "Brak połączenia")
} }
