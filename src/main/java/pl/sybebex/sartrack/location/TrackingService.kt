/*
 * Runs location tracking as a foreground service of the location type. Each start request shows
 * the ongoing notification, checks fine-location permission, asks the fused provider for
 * high-accuracy fixes at the configured interval, registers the GNSS status callback once, and
 * starts four coroutine loops that are not already running. The companion StateFlows publish
 * running state, position, update time, sector and signal status to the rest of the process. A
 * STOP action intent, or onDestroy, unregisters location updates and the GNSS monitor.
 */
package pl.sybebex.sartrack.location

import app.checkin.GnssMonitor
import app.checkin.LocationUpdateCallback
import app.checkin.SignalStatus

import app.tasks.NotificationHelper
import app.checkin.GpsSignalWatchdog
import app.checkin.StatusReporter
import app.checkin.UnackedMessageReminder
import app.checkin.runSyncLoop

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import pl.sybebex.sartrack.SarApp

class TrackingService : LifecycleService() {

    /**
     * Job handles let a repeated start request skip a loop that is still active, and let
     * stopTracking cancel each one.
     */
    var syncLoopJob: Job? = null
    var reminderJob: Job? = null
    var gpsWatchdogJob: Job? = null
    var statusReporterJob: Job? = null
    lateinit var fused: FusedLocationProviderClient
    val locationListener = LocationUpdateCallback(this)
    var outOfSectorAlarmed = false
    var gpsLostAlarmed = false
    var offlineAlarmed = false
    var batteryAlarmLevel = 101


    var lastSyncOkAt: Long = System.currentTimeMillis()


    lateinit var monitor: GnssMonitor

    companion object {
        internal val _isRunning = MutableStateFlow(false)
        internal val _lastLocation = MutableStateFlow<Location?>(null)
        internal val _lastUpdateTime = MutableStateFlow(0L)
        internal val _isOutOfSector = MutableStateFlow(false)
        internal val _signalStatus = MutableStateFlow<SignalStatus?>(null)

        @JvmField
        val signalStatus: StateFlow<SignalStatus?> = _signalStatus
        @JvmField
        val isRunning: StateFlow<Boolean> = _isRunning
        @JvmField
        val lastLocation: StateFlow<Location?> = _lastLocation
        @JvmField
        val lastUpdateTime: StateFlow<Long> = _lastUpdateTime
        @JvmField
        val isOutOfSector: StateFlow<Boolean> = _isOutOfSector
    }


    override fun onCreate() {
        super.onCreate()
        // Inicjalizacja klienta lokalizacji
        fused = LocationServices.getFusedLocationProviderClient(this)
        monitor = GnssMonitor(this)
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // LifecycleService needs this super call to dispatch its lifecycle events, which
        // lifecycleScope depends on.
        super.onStartCommand(intent, flags, startId)

        // START_NOT_STICKY keeps the system from recreating the service after an explicit stop.
        if (intent?.action == "pl.sybebex.sartrack.STOP") {
            stopTracking()
            return START_NOT_STICKY
        }

        val notification = NotificationHelper.buildTrackingNotification(this, "Oczekiwanie na pozycję GPS…")

        // This runs before the permission check, so even the failing path has entered the
        // foreground before it calls stopSelf.
        ServiceCompat.startForeground(this, 1001, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)

        // Without fine location, an alarm is shown and the service stops. START_NOT_STICKY avoids
        // a restart that would fail the same way.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            NotificationHelper.showAlarm(this, "Brak uprawnień lokalizacji", "Nadaj aplikacji uprawnienie do dokładnej lokalizacji.")
            stopSelf()
            return START_NOT_STICKY
        } else {
            val deviceContext = (application as SarApp).session.deviceContext()
            // Bezpieczne pobieranie interwału GPS z domyślną wartością
            val intervalSeconds = deviceContext?.config?.gpsIntervalSeconds ?: 3
            // For example, a missing config gives 3 s, or 3000 ms. A value of 120 is clamped to
            // 60000 ms, and 0 is raised to 1000 ms.
            val intervalMs = intervalSeconds.coerceIn(1, 60) * 1000L
            // The minimum interval and the maximum delay equal the interval, so fixes are not
            // batched. setWaitForAccurateLocation(false) delivers the first fix without waiting.
            val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, intervalMs).setMinUpdateIntervalMillis(intervalMs).setMaxUpdateDelayMillis(intervalMs).setWaitForAccurateLocation(false).build()
            fused.requestLocationUpdates(locationRequest, locationListener, Looper.getMainLooper())
        }

        // Start GNSS status monitoring (registered only once, requires fine location permission).
        if (!monitor.registered) {
            val ctx = monitor.context
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                val locationManager = ctx.getSystemService(LocationManager::class.java)
                if (locationManager != null) {
                    // If registration throws, registered stays false, so the next start request
                    // tries again.
                    monitor.registered = runCatching {
                        locationManager.registerGnssStatusCallback(monitor.gnssCallback, Handler(Looper.getMainLooper()))
                    }.getOrDefault(false)
                }
            }
        }

        _isRunning.value = true
        val app = application as SarApp

        // `!= true` treats a null job and a finished or cancelled job alike, so either case
        // launches a fresh loop.
        if (reminderJob?.isActive != true) {
            reminderJob = lifecycleScope.launch {
                UnackedMessageReminder(
                    this@TrackingService,
                    app
                ).run(this)
            }
        }
        if (syncLoopJob?.isActive != true) {
            syncLoopJob = lifecycleScope.launch {
                runSyncLoop(this,
                    app,
                    this@TrackingService
                )
            }
        }
        if (gpsWatchdogJob?.isActive != true) {
            gpsWatchdogJob = lifecycleScope.launch {
                GpsSignalWatchdog(this@TrackingService).run(this)
            }
        }
        if (statusReporterJob?.isActive != true) {
            statusReporterJob = lifecycleScope.launch {
                StatusReporter(
                    this@TrackingService,
                    app
                ).run(this)
            }
        }
        // START_STICKY lets the system recreate the service with a null intent. The safe call then
        // skips the STOP branch and tracking resumes.
        return START_STICKY
    }

    override fun onDestroy() {
        // The jobs are not cancelled here because lifecycleScope cancels them when the lifecycle
        // is destroyed. The patrol_active preference is left unchanged on this path.
        fused.removeLocationUpdates(locationListener)

        monitor.stop()
        _isRunning.value = false
        super.onDestroy()
    }

    /**
     * Unlike onDestroy, this also clears patrol_active and removes the notification. stopSelf then
     * leads to onDestroy, which unregisters updates and the monitor a second time.
     */
    fun stopTracking() {
        fused.removeLocationUpdates(locationListener)
        monitor.stop()
        syncLoopJob?.cancel()
        reminderJob?.cancel()
        gpsWatchdogJob?.cancel()
        statusReporterJob?.cancel()
        _isRunning.value = false
        (application as SarApp).session.prefs().edit().putBoolean("patrol_active", false).apply()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }
}
