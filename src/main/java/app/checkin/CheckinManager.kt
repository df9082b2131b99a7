/*
 * Runs a recurring "are you OK" check for an active patrol using two stored timestamps:
 * checkin_last, when the cycle last restarted, and checkin_prompt, when the pending prompt was
 * shown (0 means none is pending). Each evaluateCheckin call does one of three things: it posts a
 * prompt once the interval has passed, records a miss once the response window has passed, or
 * replays the warning sound while waiting. onCheckinAnswered closes a pending prompt. The answered
 * path and the missed path both end in queueCheckinOutbox, which stores the result for sending,
 * and both then refresh the repository.
 */
package app.checkin

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.tasks.NotificationHelper
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pl.sybebex.sartrack.R
import pl.sybebex.sartrack.SarApp
import pl.sybebex.sartrack.data.local.OutboxEntity
import pl.sybebex.sartrack.location.CheckinReceiver
import pl.sybebex.sartrack.location.TrackingService
import pl.sybebex.sartrack.ui.MainActivity
import sound.SoundPlayer
import sound.SoundType
import java.time.Instant
import java.util.UUID

object CheckinManager {
    /**
     * Each call makes at most one state transition and returns, so a prompt and its miss can never
     * happen in the same call.
     */
    suspend fun evaluateCheckin(context: Context) {
        val app = context.applicationContext as SarApp
        val session = app.session
        val deviceContext = session.deviceContext() ?: return
        val config = deviceContext.config ?: return
        val now = System.currentTimeMillis()
        // When check-ins are off or no patrol is active, any pending prompt and its notification
        // are cleared and checkin_last is moved to now, so the interval counts from when check-ins
        // resume rather than firing at once.
        if (config.checkinEnabled != true || !session.prefs().getBoolean("patrol_active", false)) {
            if (session.prefs().getLong("checkin_prompt", 0L) > 0) {
                session.setCheckinPrompt(0)
                NotificationManagerCompat.from(context).cancel(1002)
            }
            session.setCheckinLast(now)
            return
        }
        // Null falls back to 20 minutes (1,200,000 ms); configured values are clamped, so 3
        // becomes 5 minutes and 200 becomes 120.
        val intervalMs = ((config.checkinIntervalMinutes ?: 20).coerceIn(5, 120)).toLong() * 60_000L
        // Null gives 2 minutes (120,000 ms); values outside 1 to 10 minutes are clamped to that
        // range.
        val responseMs = ((config.checkinResponseMinutes ?: 2).coerceIn(1, 10)).toLong() * 60_000L
        // A fresh install has checkin_last at 0, so it is seeded here, which puts the first prompt
        // a full interval away.
        if (session.prefs().getLong("checkin_last", 0L) == 0L) session.setCheckinLast(now)
        val prompt = session.prefs().getLong("checkin_prompt", 0L)
        // Example: checkin_last at 10:00 with a 20-minute interval means a call at 10:20 or later
        // stores the prompt time and shows the prompt.
        if (prompt == 0L && now - session.prefs().getLong("checkin_last", 0L) >= intervalMs) {
            session.setCheckinPrompt(now)
            val responseMin = (responseMs / 60_000L).toInt()
            // The prompt time is stored and the sound plays even when notification permission is
            // denied, so the missed-response path still runs later.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS,
                ) == android.content.pm.PackageManager.PERMISSION_GRANTED
            ) {
                // Tapping the action sends a broadcast to CheckinReceiver; the fixed request code
                // with FLAG_UPDATE_CURRENT reuses one PendingIntent across prompts.
                val yesIntent = Intent(context, CheckinReceiver::class.java).setAction("pl.sybebex.sartrack.CHECKIN_OK")
                val yes = android.app.PendingIntent.getBroadcast(
                    context, 77, yesIntent,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE,
                )
                val tapIntent = Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                val tap = android.app.PendingIntent.getActivity(
                    context, MainActivity::class.java.hashCode(), tapIntent,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE,
                )
                val full = android.app.PendingIntent.getActivity(
                    context, MainActivity::class.java.hashCode(), tapIntent,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE,
                )
                // Id 1002 is the same id cancelled in the other branches, and setOngoing keeps the
                // prompt from being swiped away.
                val notification = NotificationCompat.Builder(context, "events")
                    .setSmallIcon(R.drawable.ic_stat_sar)
                    .setContentTitle("Kontrola stanu: czy wszystko OK?")
                    .setContentText("Potwierdź w ciągu $responseMin min – inaczej sztab dostanie alarm.")
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setCategory(NotificationCompat.CATEGORY_ALARM)
                    .setOngoing(true)
                    .setContentIntent(tap)
                    .setFullScreenIntent(full, false)
                    .addAction(0, "✔ Jestem OK", yes)
                    .build()
                NotificationManagerCompat.from(context).notify(1002, notification)
            }
            SoundPlayer.play(0L, SoundType.CHECKIN_WARNING, context)
            return
        }
        // Example: a prompt at 10:20 with a 2-minute window counts as missed on the first call at
        // or after 10:22.
        if (prompt > 0 && now - prompt >= responseMs) {
            // The miss is queued using the stored prompt time before the prompt is cleared.
            queueCheckinOutbox(app, prompt, answeredAt = null, missed = true)
            session.setCheckinPrompt(0)
            session.setCheckinLast(now)
            NotificationManagerCompat.from(context).cancel(1002)
            NotificationHelper.showAlarm(
                context,
                "Brak odpowiedzi na kontrolę stanu",
                "Sztab został powiadomiony. Jeśli wszystko w porządku – skontaktuj się z koordynatorem.",
            )
            app.repo.refreshData()
            return
        }
        // While waiting inside the window, each call replays the warning sound, passing 30_000L
        // instead of the 0L used when prompting.
        if (prompt > 0) SoundPlayer.play(30_000L, SoundType.CHECKIN_WARNING, context)
    }

    /**
     * This exposes the function to Java callers as a static method.
     */
    @JvmStatic
    fun onCheckinAnswered(context: Context) {
        val app = context.applicationContext as SarApp
        val session = app.session
        val prompt = session.prefs().getLong("checkin_prompt", 0L)
        // With no pending prompt, repeated taps or a tap after a miss was recorded do nothing.
        if (prompt <= 0L) return
        val answered = System.currentTimeMillis()
        // State is cleared before the background work starts, so a second answer arriving
        // meanwhile returns early.
        session.setCheckinPrompt(0)
        session.setCheckinLast(answered)
        NotificationManagerCompat.from(context).cancel(1002)
        SoundPlayer.play(0L, SoundType.CHECKIN_PROMPT, context)
        // This function is not suspending, so the insert and refresh are launched on a new
        // IO-dispatcher scope.
        CoroutineScope(Dispatchers.IO).launch {
            queueCheckinOutbox(app, prompt, answered, missed = false)
            app.repo.refreshData()
        }
    }

    /**
     * answered_at is null for misses, and lat/lng are null when TrackingService has no last
     * location yet.
     */
    suspend fun queueCheckinOutbox(app: SarApp, promptedAt: Long, answeredAt: Long?, missed: Boolean) {
        // The same UUID is used as client_id inside the payload and as the outbox row's clientId.
        val id = UUID.randomUUID().toString()
        val loc = TrackingService.lastLocation.value
        val body = mapOf(
            "client_id" to id,
            "prompted_at" to Instant.ofEpochMilli(promptedAt).toString(),
            "answered_at" to answeredAt?.let { Instant.ofEpochMilli(it).toString() },
            "missed" to missed,
            "lat" to loc?.latitude,
            "lng" to loc?.longitude,
        )
        app.database.outbox().insert(
            OutboxEntity(
                clientId = id,
                type = OutboxEntity.CHECKIN,
                payload = Gson().toJson(body),
                createdAt = System.currentTimeMillis(),
            ),
        )
    }
}
