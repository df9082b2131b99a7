package app.checkin

/** Live radio and satellite state, published by StatusReporter through TrackingService.signalStatus. */
data class SignalStatus(
    val signalBars: Int?,
    val signalDbm: Int?,
    val radioType: String?,
    val satsUsed: Int?,
    val satsVisible: Int?,
    val constellations: String?,
)
