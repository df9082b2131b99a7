/*
 * Synchronises the device with the server, one run at a time under a process-wide mutex. runSync
 * checks that the device has joined and is online, registers a spontaneous action when there is no
 * token, and refreshes a token that is near expiry. It then sends up to 20 batches of GPS points
 * and outbox entries and applies the per-item results back to the local tables. After the batches
 * it uploads photos, sends a heartbeat only if no batch went out, fetches messages and purges old
 * synced points. The sync and heartbeat responses both feed applyContextUpdates, updateServerUrl
 * and team-status reconciliation, and all state between runs lives in session prefs keys such as
 * pending_batch, token_exp, last_msg_id, sos_state and app_update.
 */
package app.sync

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import app.registry.ComponentRegistry
import app.remote.FetchDeviceContext
import app.remote.SpontaneousJoin
import app.tasks.NotificationHelper
import device.DeviceStateHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import pl.sybebex.sartrack.SarApp
import pl.sybebex.sartrack.data.local.MessageEntity
import pl.sybebex.sartrack.data.remote.ApiClient
import pl.sybebex.sartrack.data.remote.AppUpdateDto
import pl.sybebex.sartrack.data.remote.GpsPointDto
import pl.sybebex.sartrack.data.remote.ItemResult
import pl.sybebex.sartrack.data.remote.MessageDto
import pl.sybebex.sartrack.data.remote.SarApi
import pl.sybebex.sartrack.data.remote.SosAlertDto
import pl.sybebex.sartrack.data.remote.SyncRequest
import pl.sybebex.sartrack.location.TrackingService
import pl.sybebex.sartrack.ui.MessagesActivity
import sound.SoundPlayer
import sound.SoundType
import sound.ToneRepeater
import java.io.File
import java.security.MessageDigest
import java.time.Instant
import java.time.OffsetDateTime
import java.util.UUID

/**
 * Synchronizacja z serwerem:
 *  - wysyłamy punkty GPS oraz wpisy z outboxa (raporty, SOS, wiadomości, statusy,
 *    potwierdzenia odczytu, statusy urządzenia, check-iny),
 *  - wysyłamy zdjęcia raportów,
 *  - wysyłamy heartbeat z telemetrią baterii, sieci i sygnału,
 *  - pobieramy wiadomości i aktualizujemy kontekst (sektory, status zespołu,
 *    aktualizacja aplikacji, adres serwera).
 *
 * Pełna synchronizacja jest chroniona wspólnym Mutex.
 */
class SyncManager(val context: Context) {

    /**
     * One Gson instance parses outbox payloads and reads and writes the JSON kept in prefs.
     */
    val gson = Gson()
    /**
     * Resolved on every access from the application context, so the application object must be
     * SarApp or the cast throws.
     */
    val services: ComponentRegistry
        get() = (context.applicationContext as SarApp).repo

    companion object {
        /**
         * Lives in the companion, so every SyncManager in the process shares it; runSync holds it
         * for the whole run, so batch building and state updates from two runs never interleave.
         */
        val syncMutex = Mutex()

        /**
         * Streams the file in 64 KiB chunks and returns the SHA-256 as 64 lowercase hex
         * characters; uploadPhotos sends it as a separate part beside the file.
         */
        fun sha256Of(file: File): String {
            val md = MessageDigest.getInstance("SHA-256")
            file.inputStream().use { ins ->
                val buf = ByteArray(64 * 1024)
                while (true) {
                    // read returns -1 at end of file and may fill only part of the buffer, so only
                    // the first n bytes are hashed.
                    val n = ins.read(buf); if (n < 0) break
                    md.update(buf, 0, n)
                }
            }
            // %02x zero-pads each byte and formats negative bytes as unsigned, for example -1
            // becomes "ff".
            return md.digest().joinToString("") { "%02x".format(it) }
        }

        /**
         * Process-wide time of the last server-URL probe; the initial 0 lets the first probe
         * through at once.
         */
        @Volatile var lastUrlCheckMillis = 0L
    }

    /**
     * Wykonuje pełną synchronizację: do 20 paczek, potem zdjęcia, heartbeat
     * (gdy nie było paczki), wiadomości i czyszczenie starych punktów GPS.
     */
    suspend fun runSync(): SyncResult = syncMutex.withLock {
        // A device that has not joined returns Empty without touching the network or any local
        // state.
        if (!services.session.isJoined()) return Empty.INSTANCE
        if (!DeviceStateHelper.isOnline(context)) return Retry("offline")

        // With no token, SpontaneousJoin runs on the IO dispatcher; an exception or a false result
        // ends the run with Retry, and a success shows a notice and continues in the same run.
        if (services.session.token() == null) {
            val registered = try {
                withContext(Dispatchers.IO) { SpontaneousJoin(services)() }
            } catch (e: Exception) {
                return Retry(e.message ?: "register")
            }
            if (!registered) return Retry("spontaneous_not_registered")
            NotificationHelper.showMessage(
                context,
                "Akcja spontaniczna zarejestrowana",
                "Trasy i zgłoszenia są wysyłane na serwer.",
            )
        }

        // Built only after the registration step.
        val api = services.createSarApi()

        // Odświeżenie tokenu, gdy wygasa w ciągu 12 godzin.
        val refreshBefore = System.currentTimeMillis() + 43_200_000
        val tokenExp = services.session.prefs().getLong("token_exp", 0L)
        // A token_exp of 0 means unknown and skips the refresh; a token expiring in 5 hours, or
        // one already expired, is in range and gets refreshed.
        if (tokenExp in 1L until refreshBefore) {
            // Any refresh failure or unsuccessful response is swallowed, and the sync goes on with
            // the current token.
            val data = runCatching { api.refresh() }.getOrNull()
                ?.takeIf { it.raw().isSuccessful }
                ?.body()?.data
            if (data != null) {
                services.session.saveToken(data.token)
                val expiresAt = data.expiresAt
                // expiresAt is first normalised from an offset date-time to a UTC instant string,
                // otherwise tried as is; a string that neither form accepts makes Instant.parse
                // throw, and the exception leaves runSync.
                val expMillis = if (expiresAt != null) {
                    val iso = runCatching { OffsetDateTime.parse(expiresAt).toInstant().toString() }
                        .getOrDefault(expiresAt)
                    Instant.parse(iso).toEpochMilli()
                } else {
                    // A response without expiresAt stores 0, which turns off the refresh check
                    // until a new expiry is saved.
                    0L
                }
                services.session.prefs().edit().putLong("token_exp", expMillis).apply()
            }
        }

        // Records whether any batch went out in this run; it decides whether a heartbeat is sent
        // after the loop.
        var synced = false
        for (round in 0 until 20) {
            // This may return the batch stored from an earlier unfinished attempt, so a failed
            // batch is resent with the same batch id before any new rows are picked.
            val batch = buildPendingBatch() ?: break
            synced = true
            val request = buildSyncRequest(batch)

            val resp = try {
                api.sync(request)
            } catch (e: Exception) {
                // An exception ends the run with Retry and leaves pending_batch stored for the
                // next run.
                return Retry(e.message ?: "io")
            }
            // 401 and 403 cancel the run and also keep the stored batch.
            if (resp.code() == 401 || resp.code() == 403) return Cancelled.INSTANCE
            val data = resp.body()?.data ?: return Retry("http ${resp.code()}")

            // The order is fixed: index 0 must be the GPS result, and the rest are outbox results
            // that applySyncResults treats alike.
            applySyncResults(
                batch,
                arrayOf(data.gps, data.reports, data.messages, data.alerts, data.statuses, data.deviceStatus, data.checkins),
            )
            // Passing true makes a sync response with no app update clear the stored update
            // information.
            applyContextUpdates(api, data.sosAlerts, data.sectorsVersion, data.appUpdate, true)
            val serverUrl = data.serverUrl
            if (serverUrl != null) updateServerUrl(serverUrl)

            // Only team_status conflicts that carry a server value are handled: the local team
            // status is overwritten and the user is told.
            data.conflicts?.forEach { conflict ->
                if (conflict.kind == "team_status" && conflict.serverValue != null) {
                    val deviceContext = services.session.deviceContext()
                    if (deviceContext != null) {
                        services.session.saveContext(deviceContext.copy(team = deviceContext.team.copy(status = conflict.serverValue)))
                    }
                    NotificationHelper.showMessage(
                        context,
                        "Status zespołu zmieniony przez koordynatora",
                        "Obowiązuje status ustawiony na serwerze.",
                    )
                }
            }
            // Saved only when it differs from the stored status, which avoids a context write on
            // every round.
            val teamStatus = data.teamStatus
            if (teamStatus != null) {
                val deviceContext = services.session.deviceContext()
                if (deviceContext != null && deviceContext.team.status != teamStatus) {
                    services.session.saveContext(deviceContext.copy(team = deviceContext.team.copy(status = teamStatus)))
                }
            }

            // Cleared only after the results are applied, so the next round builds a new batch
            // from the rows that are still in state 0.
            services.session.prefs().edit().putString("pending_batch", null).apply()
            services.session.prefs().edit().putLong("last_sync", System.currentTimeMillis()).apply()

            // Only the first five results are checked for retry-flagged rejections; the
            // deviceStatus and checkins results are not part of this check.
            val retry = listOfNotNull(data.gps, data.reports, data.messages, data.alerts, data.statuses)
                .any { r -> r.rejected.any { it.retry == true } }
            // The outbox entries involved were already marked failed in applySyncResults;
            // returning here skips photos, heartbeat, messages and the purge.
            if (retry) return Retry("server_retry")
        }

        uploadPhotos(api)
        // A run that sent a batch does not also send a heartbeat.
        if (!synced) sendHeartbeat(api)
        fetchMessages(api)
        // 172_800_000 ms is 48 hours, so synced points older than two days are purged.
        services.database.gps().purgeSynced(System.currentTimeMillis() - 172_800_000L)
        Done.INSTANCE
    }

    /**
     * Reloads the batch rows by id and keeps only those still in state 0, so rows settled since
     * the batch was built drop out; GPS points are sent in device-time order.
     */
    suspend fun buildSyncRequest(batch: PendingBatch): SyncRequest {
        val points = services.database.gps().byIds(batch.pointIds)
            .filter { it.state == 0 }
            .sortedBy { it.deviceTs }
        val outbox = services.database.outbox().byIds(batch.outboxIds)
            .filter { it.state == 0 }
        // Generic map type for payloads; Gson turns JSON numbers inside them into Double.
        val mapType = TypeToken.getParameterized(Map::class.java, String::class.java, Any::class.java).type

        // Potwierdzenia przeczytania: identyfikatory wiadomości z payloadów typu read.
        val readIds = ArrayList<Long>()
        // Each read payload is a JSON array of message ids, parsed as Doubles and cut to Long, so
        // [12, 15] gives 12 and 15; all read entries are merged into one id list.
        outbox.filter { it.type == "read" }.forEach { o ->
            val listType = TypeToken.getParameterized(List::class.java, Double::class.javaObjectType).type
            val list = gson.fromJson<List<Double>>(o.payload, listType)
                .map { it.toLong() }
            readIds.addAll(list)
        }

        // Parses every outbox payload of the given type into a map in outbox order; a payload that
        // is not valid JSON throws and ends the sync.
        fun payloads(type: String): List<Map<String, Any>> =
            outbox.filter { it.type == type }.map { o ->
                gson.fromJson<Map<String, Any>>(o.payload, mapType)
            }

        val batchId = batch.batchId
        // The count of pending items is sent with the batch.
        val pending = services.countPending()
        return SyncRequest(
            batchId,
            pending,
            points.map { g ->
                GpsPointDto(
                    g.pointId, g.lat, g.lng, g.accuracy,
                    g.speed, g.bearing, g.altitude,
                    Instant.ofEpochMilli(g.deviceTs).toString(),
                    g.battery, g.networkState,
                )
            },
            payloads("report"),
            payloads("message"),
            payloads("sos"),
            payloads("status"),
            readIds,
            payloads("dstat"),
            payloads("checkin"),
        )
    }

    /**
     * Accepted and duplicate ids get state 1, with the current time for outbox rows; rejections
     * without a retry flag get state 2; outbox rejections flagged for retry go to failed with the
     * reason "retry" and stay for a later batch.
     */
    suspend fun applySyncResults(batch: PendingBatch, results: Array<ItemResult?>) {
        val now = System.currentTimeMillis()
        // Pierwszy wynik dotyczy punktów GPS, pozostałe wpisów outboxa.
        val gps = results[0]
        if (gps != null) {
            services.database.gps().setState(gps.accepted + gps.duplicates, 1)
            // Rejections that carry no id are dropped by mapNotNull and keep their state.
            services.database.gps().setState(gps.rejected.filter { it.retry != true }.mapNotNull { it.id }, 2)
        }
        // takeLast(size - 1) is every result but the GPS one, for example 6 of the 7 passed by
        // runSync; coerceAtLeast keeps an empty array from giving a negative count.
        results.takeLast((results.size - 1).coerceAtLeast(0)).filterNotNull().forEach { r ->
            services.database.outbox().setState(r.accepted + r.duplicates, 1, now)
            services.database.outbox().setState(r.rejected.filter { it.retry != true }.mapNotNull { it.id }, 2, null)
            services.database.outbox().failed(r.rejected.filter { it.retry == true }.mapNotNull { it.id }, "retry")
        }
        // Potwierdzenia read wysłane tym batchem: oznacz jako wysłane.
        val readOutbox = services.database.outbox().byIds(batch.outboxIds)
            .filter { it.type == "read" }.map { it.clientId }
        if (readOutbox.isNotEmpty()) services.database.outbox().setState(readOutbox, 1, now)
    }

    /**
     * Asks for messages after the stored last_msg_id, stores them, raises notifications for new
     * incoming ones and plays at most one sound per fetch; a failed request or an empty body
     * returns silently.
     */
    suspend fun fetchMessages(api: SarApi) {
        val resp = runCatching {
            api.messages(services.session.prefs().getLong("last_msg_id", 0L))
        }.getOrNull() ?: return
        val msgs: List<MessageDto> = resp.body()?.data ?: return
        // Starts at the stored id and only grows, so the stored cursor never moves backwards.
        var maxId = services.session.prefs().getLong("last_msg_id", 0L)
        val myTeamId = services.session.deviceContext()?.team?.id
        // With no cursor yet, on the first fetch, no sound plays for the backlog, though
        // notifications are still shown.
        val skipSound = services.session.prefs().getLong("last_msg_id", 0L) == 0L

        var topSound: SoundType? = null
        // A lower index means a higher priority.
        val soundPriority = listOf(
            SoundType.SOS_NEARBY, SoundType.RECALL, SoundType.ASSIGNMENT,
            SoundType.SOS, SoundType.TEAM_MESSAGE, SoundType.MESSAGE,
        )

        // Zapamiętuje dźwięk o najwyższym priorytecie spośród nowych wiadomości.
        fun pickSound(type: SoundType) {
            if (skipSound) return
            val current = topSound
            // For example, MESSAGE (index 5) is held and RECALL (index 1) arrives, so RECALL
            // replaces it; a later MESSAGE would not.
            if (current == null || soundPriority.indexOf(type) < soundPriority.indexOf(current)) {
                topSound = type
            }
        }

        var contextChanged = false

        for (msg in msgs) {
            maxId = maxOf(maxId, msg.id)
            // When no context is stored, myTeamId is null, and a team message whose senderTeamId
            // is null also counts as the device's own.
            val fromMe = (msg.senderType == "team" && msg.senderTeamId == myTeamId)
            // Looked up before the upsert so the code can tell whether this message is new.
            val existing = services.database.messages().byClientId(msg.clientId)
            // Offset date-times are normalised to UTC first; anything that cannot be parsed falls
            // back to the current time rather than dropping the message.
            val sentAtMs = runCatching {
                val sentAt = msg.sentAt
                val iso = runCatching { OffsetDateTime.parse(sentAt).toInstant().toString() }
                    .getOrDefault(sentAt)
                Instant.parse(iso).toEpochMilli()
            }.getOrDefault(System.currentTimeMillis())

            // Own messages are stored as read; others keep the read flag of an existing row, so
            // fetching a message again does not mark it unread.
            services.database.messages().upsert(
                MessageEntity(
                    msg.clientId, msg.id, msg.body,
                    msg.sender ?: "Koordynator", fromMe,
                    msg.priority, msg.requiresAck,
                    sentAtMs, true, fromMe || (existing?.read ?: false),
                )
            )
            // Notifications and sounds are only for messages from others that were not stored
            // before.
            if (!fromMe && existing == null) {
                val sender = msg.sender ?: "Koordynator"
                NotificationHelper.showNotification(
                    context,
                    "Wiadomość: $sender",
                    msg.body,
                    msg.priority == "high",
                    MessagesActivity::class.java,
                )

                run {
                    // The meta type picks the sound; some types also store navigation data or mark
                    // the context for a refresh.
                    when (msg.meta?.get("type") as? String) {
                        "sos_ack" -> pickSound(SoundType.SOS)
                        "spontaneous_claimed", "spontaneous_revoked", "team_renamed" -> {
                            pickSound(SoundType.ASSIGNMENT)
                            contextChanged = true
                        }
                        "operation_finished" -> pickSound(SoundType.RECALL)
                        "return_to_base" -> {
                            // Base navigation is stored only when the meta carries a latitude.
                            if (msg.meta?.get("lat") != null) {
                                services.session.prefs().edit().putString("base_nav", gson.toJson(msg.meta)).apply()
                            }
                            pickSound(SoundType.RECALL)
                        }
                        "sos_closed" -> pickSound(SoundType.SOS)
                        "sos_nearby" -> {
                            services.session.setSosNav(gson.toJson(msg.meta))
                            pickSound(SoundType.SOS_NEARBY)
                        }
                        "sector_assigned" -> pickSound(SoundType.ASSIGNMENT)
                        else -> pickSound(
                            if (msg.recipientType == "team") SoundType.TEAM_MESSAGE else SoundType.MESSAGE
                        )
                    }
                }
            }
        }
        // Written after all messages are stored; an empty fetch leaves the cursor unchanged.
        services.session.prefs().edit().putLong("last_msg_id", maxId).apply()

        if (contextChanged) {
            // Runs once per fetch on the IO dispatcher, however many messages asked for it.
            withContext(Dispatchers.IO) { FetchDeviceContext(services)() }
        }

        val type = topSound
        if (type != null) {
            when (type) {
                // SOS_NEARBY is repeated through ToneRepeater every 4.5 s until repeatUntil,
                // 120_000 ms (2 minutes) ahead; every other sound is played once, with 15_000 ms
                // passed for SOS and 0 otherwise.
                SoundType.SOS_NEARBY -> {
                    // Sygnał powtarzany co 4,5 s przez 2 minuty.
                    SoundPlayer.repeatingSound = type
                    SoundPlayer.repeatUntil = System.currentTimeMillis() + 120_000L
                    SoundPlayer.handler.post(ToneRepeater(4500L, type, context))
                }
                else -> SoundPlayer.play(
                    if (type == SoundType.SOS) 15_000L else 0L,
                    type,
                    context,
                )
            }
        }
    }

    /**
     * Heartbeat z telemetrią; odpowiedź niesie alerty SOS, wersję sektorów,
     * informację o aktualizacji, adres serwera i status zespołu.
     */
    suspend fun sendHeartbeat(api: SarApi) {
        // Collecting telemetry and sending the request share one runCatching, so any failure in
        // either one skips the heartbeat silently.
        val resp = runCatching {
            val tel = TrackingService.signalStatus.value
            val bm = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
            // A capacity outside 0..100 is sent as null.
            val batteryLevel: Int? = bm
                ?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                ?.takeIf { it in 0..100 }
            val pendingCount = services.countPending()
            val cm = context.getSystemService(ConnectivityManager::class.java)
            // The order matters: an unvalidated network is reported as no_internet before its
            // transport is checked, so Wi-Fi without validation gives "no_internet".
            val network = when {
                cm == null -> "unknown"
                else -> {
                    val caps = cm.getNetworkCapabilities(cm.activeNetwork)
                    when {
                        caps == null -> "offline"
                        !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) -> "no_internet"
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                        else -> "other"
                    }
                }
            }
            val body: Map<String, Any?> = mapOf(
                "battery_level" to batteryLevel,
                "pending_count" to pendingCount,
                "network_state" to network,
                // Pola telemetrii │ z jawnie wysłaną wartością null
                "signal_level" to tel?.signalBars,
                "signal_dbm" to tel?.signalDbm,
                "radio_type" to tel?.radioType,
                "sats_used" to tel?.satsUsed,
                "sats_visible" to tel?.satsVisible,
            )
            api.heartbeat(body)
        }.getOrNull() ?: return
        val data = resp.body()?.data ?: return
        // The response data must be a JSON object, or asJsonObject throws outside the runCatching;
        // each field below is type-checked and treated as missing when its type is wrong.
        val json = data.asJsonObject
        val sosAlerts: List<SosAlertDto>? = json.get("sos_alerts")?.takeIf { it.isJsonArray }?.let {
            gson.fromJson(it, Array<SosAlertDto>::class.java).toList()
        }
        val sectorsVersion: String? = json.get("sectors_version")?.takeIf { it.isJsonPrimitive }?.asString
        val appUpdate: AppUpdateDto? = json.get("app_update")?.takeIf { it.isJsonObject }?.let {
            gson.fromJson(it, AppUpdateDto::class.java)
        }
        // Obecność klucza app_update bez obiektu czyści zapisaną informację o aktualizacji.
        val appUpdatePresent = json.has("app_update")
        applyContextUpdates(api, sosAlerts, sectorsVersion, appUpdate, appUpdatePresent)

        // Handled the same way as the serverUrl field of the sync response.
        val replaceUrl = json.get("server_url")?.takeIf { it.isJsonPrimitive }?.asString
        if (replaceUrl != null) updateServerUrl(replaceUrl)

        // The same rule as in runSync: saved only when it differs from the stored status.
        val serverStatus = json.get("team_status")?.takeIf { it.isJsonPrimitive }?.asString
        if (serverStatus != null) {
            val deviceContext = services.session.deviceContext()
            if (deviceContext != null && deviceContext.team.status != serverStatus) {
                services.session.saveContext(deviceContext.copy(team = deviceContext.team.copy(status = serverStatus)))
            }
        }
    }

    /**
     * Zapisuje stan alertów SOS (z dźwiękiem przy nowo potwierdzonym alercie),
     * pobiera nowy kontekst przy zmianie wersji sektorów i obsługuje informację
     * o aktualizacji aplikacji.
     */
    suspend fun applyContextUpdates(
        api: SarApi,
        sosAlerts: List<SosAlertDto>?,
        sectorsVersion: String?,
        appUpdate: AppUpdateDto?,
        appUpdatePresent: Boolean,
    ) {
        // 1) SOS – dźwięk, gdy pojawi się potwierdzony alert, którego wcześniej nie było.
        if (sosAlerts != null) {
            // The previous alert list from sos_state gives the ids already acknowledged; missing
            // or unreadable JSON gives an empty set, so every acknowledged alert then counts as
            // new.
            val prefs = services.session.prefs()
            val oldStateJson = prefs.getString("sos_state", null)
            val acknowledgedIds: Set<String?> = if (oldStateJson != null) {
                runCatching { gson.fromJson(oldStateJson, Array<SosAlertDto>::class.java).toList() }
                    .getOrNull()
                    ?.filter { a -> a.status == "acknowledged" }
                    ?.map { a -> a.clientId }
                    ?.toSet()
                    ?: emptySet()
            } else {
                emptySet()
            }

            // For example, old state A acknowledged and new list A and B acknowledged: B is new,
            // so the sound plays once however many alerts are new.
            val hasNewAck = sosAlerts.any { a -> a.status == "acknowledged" && !acknowledgedIds.contains(a.clientId) }
            if (hasNewAck) {
                SoundPlayer.play(15_000L, SoundType.SOS, context)
            }

            // The whole new list replaces the old one, and an empty list is stored as an empty
            // array.
            services.session.prefs().edit().putString("sos_state", gson.toJson(sosAlerts)).apply()
        }

        // 2) Nowy zestaw sektorów (jeśli wersja się zmieniła)
        val deviceContext = services.session.deviceContext()
        // Runs only when a context exists and its version differs; a failed fetch keeps the old
        // context and version, so the next response tries again.
        if (sectorsVersion != null && deviceContext != null && deviceContext.sectorsVersion != sectorsVersion) {
            val freshResp = runCatching { api.context() }.getOrNull()
            val fresh = freshResp?.body()?.data
            if (fresh != null) {
                // Taken from the old context before the save, so the alarm lists only sectors
                // whose ids were not assigned before.
                val oldIds = deviceContext.sectors.map { it.properties.id }.toSet()
                services.session.saveContext(fresh)
                val newSectors = fresh.sectors.filter { it.properties.id !in oldIds }
                if (newSectors.isNotEmpty()) {
                    NotificationHelper.showAlarm(
                        context,
                        "Nowy przydział sektora",
                        "Sektor: ${newSectors.joinToString { it.properties.name }} – granice są na mapie."
                    )
                }
            }
        }

        // 3) Aktualizacja aplikacji – powiadomienie przy nowej wersji.
        if (appUpdate != null) {
            val prefs = services.session.prefs()
            // An unreadable stored value counts as no stored update and leads to a notification.
            val stored = prefs.getString("app_update", null)
                ?.let { runCatching { gson.fromJson(it, AppUpdateDto::class.java) }.getOrNull() }
            // Always overwritten, but the user is told only when versionCode changes, so an update
            // repeated on every sync is announced once.
            services.session.prefs().edit().putString("app_update", gson.toJson(appUpdate)).apply()
            if (stored == null || stored.versionCode != appUpdate.versionCode) {
                NotificationHelper.showMessage(
                    context,
                    "Dostępna nowa wersja SAR TRACK ${appUpdate.versionName}",
                    appUpdate.notes ?: "Otwórz aplikację, aby zaktualizować.",
                )
            }
        } else if (appUpdatePresent) {
            // Klucz obecny bez obiektu – czyścimy zapisaną aktualizację.
            services.session.prefs().edit().putString("app_update", null).apply()
        }
    }

    /**
     * Takes up to 20 pending photo entries, each with a path and a report_client_id in its
     * payload, and uploads them one at a time.
     */
    suspend fun uploadPhotos(api: SarApi) {
        val items = services.database.outbox().pending(listOf("photo"), 20)
        for (o in items) {
            val payload = gson.fromJson(o.payload, Map::class.java)!!
            // A missing or non-string path makes this cast throw, which ends uploadPhotos and
            // runSync.
            val path = payload["path"] as String
            val file = File(path)
            // A photo whose file is gone is set to state 2 and is not tried again.
            if (!file.exists()) {
                services.database.outbox().setState(listOf(o.clientId), 2, null)
                continue
            }
            val textType = "text/plain".toMediaType()
            val part = MultipartBody.Part.createFormData(
                "file",
                file.name,
                file.asRequestBody("image/jpeg".toMediaType()),
            )
            // A network exception returns from the whole pass, and the remaining photos wait for
            // the next run.
            val resp = runCatching {
                api.upload(
                    part,
                    o.clientId.toRequestBody(textType),
                    (payload["report_client_id"] as String).toRequestBody(textType),
                    sha256Of(file).toRequestBody(textType),
                )
            }.getOrNull() ?: return
            // 409 and other errors go to failed with a reason and remain pending; 422 becomes
            // state 2 only after more than 5 attempts, and before that it falls to the last
            // branch.
            when {
                resp.isSuccessful -> services.database.outbox()
                    .setState(listOf(o.clientId), 1, System.currentTimeMillis())
                resp.code() == 409 -> services.database.outbox()
                    .failed(listOf(o.clientId), "report_not_synced")
                resp.code() == 422 && o.attempts > 5 -> services.database.outbox()
                    .setState(listOf(o.clientId), 2, null)
                else -> services.database.outbox()
                    .failed(listOf(o.clientId), "http ${resp.code()}")
            }
        }
    }

    /**
     * Reuses a stored batch as is; otherwise it takes up to gpsBatchMaxPoints points (500 with no
     * context), up to 100 outbox entries of the main types and up to 200 dstat entries, and
     * returns null when nothing is pending.
     */
    suspend fun buildPendingBatch(): PendingBatch? {
        services.session.prefs().getString("pending_batch", null)?.let {
            return gson.fromJson(it, PendingBatch::class.java)
        }
        val deviceContext = services.session.deviceContext()
        val maxPoints = deviceContext?.config?.gpsBatchMaxPoints ?: 500
        val points = services.database.gps().pending(maxPoints)
        val outbox = services.database.outbox().pending(listOf("sos", "report", "message", "status", "read", "checkin"), 100)
        val statuses = services.database.outbox().pending(listOf("dstat"), 200)
        val all = outbox + statuses
        if (points.isEmpty() && all.isEmpty()) return null
        val batch = PendingBatch(
            UUID.randomUUID().toString(),
            points.map { it.pointId },
            all.map { it.clientId },
        )
        // Saved before it is returned, so a send that fails or is interrupted resends the same
        // batch id and row ids.
        services.session.prefs().edit().putString("pending_batch", gson.toJson(batch)).apply()
        return batch
    }

    /**
     * Switches only to an https address that differs from the current one, ignoring case and
     * trailing slashes, and only after a context request to the new address succeeds with the
     * current token.
     */
    suspend fun updateServerUrl(newUrl: String) {
        val current = services.session.serverUrl().trimEnd('/')
        val normalized = newUrl.trimEnd('/')
        if (!normalized.startsWith("https://") || normalized.equals(current, ignoreCase = true)) return

        // 600_000 ms is 10 minutes; the timestamp is set before the probe, so a failed probe also
        // waits out the interval.
        if (System.currentTimeMillis() - lastUrlCheckMillis < 600_000L) return
        lastUrlCheckMillis = System.currentTimeMillis()

        if (services.session.token() == null) return
        // The token is supplied through a lambda, so the test client reads it from the session.
        val testApi = ApiClient.create(normalized) { services.session.token() }

        val ok = runCatching {
            testApi.context().raw().isSuccessful
        }.getOrDefault(false)

        if (ok) {
            services.session.saveServerUrl(normalized)

            NotificationHelper.showMessage(
                context,
                "Nowy adres serwera",
                "Aplikacja przełączyła się na $normalized – dane i połączenie z akcją zostały zachowane.",
            )
        }
    }
}
