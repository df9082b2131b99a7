package app.tasks

import app.remote.FetchDeviceContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.sybebex.sartrack.data.remote.DeviceContext
import pl.sybebex.sartrack.ui.MainActivity

suspend fun StockDataRefresher(activity: MainActivity) {
    val data: DeviceContext? = activity.getContainer().let { container ->
        withContext(Dispatchers.IO) { FetchDeviceContext(container) }
    }
    // Sectors are redrawn only when the fetch returned data; null is reported as no connection.
    if (data != null) activity.drawSectors()
    activity.showToast(if (data != null) "Zaktualizowano dane akcji" else "Brak połączenia")
}
