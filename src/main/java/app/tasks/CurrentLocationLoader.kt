package app.tasks

import android.annotation.SuppressLint
import android.location.Location
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import kotlinx.coroutines.tasks.await
import pl.sybebex.sartrack.ui.MainActivity

/**
 * Permission is not checked here, so callers must confirm location permission before calling.
 */
@SuppressLint("MissingPermission")
suspend fun loadCurrentLocation(activity: MainActivity, tokenSource: CancellationTokenSource?): Location? {
    val client = LocationServices.getFusedLocationProviderClient(activity)
    // A cached fix up to 10 seconds old is accepted instead of waiting for a new one.
    val request = CurrentLocationRequest.Builder()
        .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
        .setMaxUpdateAgeMillis(10000L)
        .build()
    // Without a tokenSource the request cannot be cancelled; the result may be null when no fix is
    // available.
    return client.getCurrentLocation(request, tokenSource?.token).await()
}
