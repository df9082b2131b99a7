/*
 * Checks the sync path end to end against StubServer. Data is queued through the app's repository
 * or database. Then either runWorker schedules the real WorkManager job, or sync calls
 * SyncManager.runSync directly. Assertions read the server's stored records, the Room tables, the
 * session preferences, posted notifications and SoundPlayer. The rule's SynchronousExecutor runs
 * WorkManager's own bookkeeping inline, and setUp marks the network validated before each test.
 */
package app.sync

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.remote.SosTrigger
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.sybebex.sartrack.data.local.GpsPointEntity
import pl.sybebex.sartrack.data.remote.AppUpdateDto
import sound.SoundPlayer
import sound.SoundType
import sync.SyncScheduler
import testsupport.FreshApp
import testsupport.StubServer
import testsupport.answer
import testsupport.app
import testsupport.count
import testsupport.joinStub
import testsupport.network
import java.io.File
import java.util.UUID

/** J17: SyncWorker and SyncManager against the coordination stand-in. */
@RunWith(RobolectricTestRunner::class)
class SyncTest {
    private val stub get() = StubServer.get()

    @get:Rule val fresh = FreshApp(Configuration.Builder().setExecutor(SynchronousExecutor()).build())

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        app.network(validated = true)
    }

    /** A GPS point as the location callback stores it. */
    private fun point(): String = UUID.randomUUID().toString().also { id ->
        runBlocking { app.database.gps().insert(GpsPointEntity(id, StubServer.operationId(), 52.33, 20.56, 5f, null, null, null, System.currentTimeMillis(), 80, "wifi")) }
    }

    private fun sync() = runBlocking { SyncManager(app).runSync() }

    /** Schedules the sync as a local action does and lets WorkManager run it until it ends or is put back for a retry. */
    private fun runWorker(): WorkInfo {
        // Scheduled the way app code does it, so the unique name and network constraint under test
        // are the real ones.
        SyncScheduler.schedule(app, false)
        val wm = WorkManager.getInstance(app)
        // single fails the test if REPLACE left more than one enqueued job, or none. The test
        // driver then marks the constraints met so the job can start.
        val id = wm.getWorkInfosForUniqueWork("sync-now").get().single { it.state == WorkInfo.State.ENQUEUED }.id
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(id)
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            val info = wm.getWorkInfoById(id).get()
            // A retry shows as ENQUEUED again with runAttemptCount above 0, so that state also
            // ends the wait. A job that has not started has a count of 0 and keeps the loop going,
            // for at most about 10 s.
            if (info.state.isFinished || (info.state == WorkInfo.State.ENQUEUED && info.runAttemptCount > 0)) return info
            Thread.sleep(10)
        }
        throw AssertionError("sync worker did not finish")
    }

    private fun posted(title: String) = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .any { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == title }

    @Test
    fun queuedPointsAndRowsReachTheServerAndAreMarked_andTheAnsweredAddressIsAdopted() {
        // Resetting lastUrlCheckMillis lets the address check run during this sync.
        SyncManager.lastUrlCheckMillis = 0L
        // Joining under localhost makes the stored URL differ from the address named in the sync
        // answer, so adopting that address becomes visible.
        app.joinStub(url = StubServer.url().replace("127.0.0.1", "localhost"))
        val pointId = point()
        runBlocking { app.repo.enqueueMessage("Jesteśmy przy ruinach"); app.repo.enqueueStatusUpdate("lunch") }

        assertEquals(WorkInfo.State.SUCCEEDED, runWorker().state)

        assertTrue(stub.stored("gps").any { it["point_id"].asString == pointId })
        assertTrue(stub.stored("messages").any { it["body"].asString == "Jesteśmy przy ruinach" })
        // In these tables, state 0 is pending, 1 delivered and 2 given up, as the assertions here
        // and in the photo test show.
        assertEquals(1, count("SELECT count(*) FROM gps_points WHERE pointId = '$pointId' AND state = 1"))
        assertEquals(1, count("SELECT count(*) FROM outbox WHERE type = 'message' AND state = 1 AND confirmedAt IS NOT NULL"))
        // The stand-in does not know the status "lunch": rejected without retry is final.
        assertEquals(1, count("SELECT count(*) FROM outbox WHERE type = 'status' AND state = 2"))
        // The sync answer names https://127.0.0.1:<port>; it answered the probe, so the app switched to it.
        assertEquals(StubServer.url(), app.session.serverUrl())
        assertTrue(posted("Nowy adres serwera"))
    }

    @Test
    fun photoWaitsForItsReport_thenGoesUpWithItsChecksum() {
        app.joinStub()
        // 5000 bytes counting 0 to 255 repeatedly give known content for the checksum comparison.
        val photo = File(app.filesDir, "trace.jpg").apply { writeBytes(ByteArray(5000) { it.toByte() }) }
        val report = runBlocking { app.repo.enqueueReport("trace", "Ślady przy drodze", 52.33, 20.56, 5f, listOf(photo.path)) }
        val manager = SyncManager(app)
        // Photos are uploaded on their own, before any sync has sent the report, so the server
        // refuses them.
        runBlocking { manager.uploadPhotos(app.repo.createSarApi()) }
        // 409: the report is not on the server yet, so the row stays pending.
        assertEquals(1, count("SELECT count(*) FROM outbox WHERE type = 'photo' AND state = 0 AND attempts = 1"))

        assertEquals(WorkInfo.State.SUCCEEDED, runWorker().state)

        // single also proves the photo was stored exactly once for that report.
        val stored = stub.stored("attachments").single { it["report_client_id"].asString == report }
        assertEquals(SyncManager.sha256Of(photo), stored["checksum"].asString)
        assertEquals(1, count("SELECT count(*) FROM outbox WHERE type = 'photo' AND state = 1"))
    }

    @Test
    fun coordinatorMessageIsStoredWithANotification() {
        app.joinStub()
        // The message is addressed to the joined team, so the next sync pulls it in. own = 0 marks
        // it as received, not sent.
        val id = stub.postMessage(StubServer.operationId(), StubServer.teamId(), "Wracajcie do bazy o 18:00", "high", null)

        assertEquals(WorkInfo.State.SUCCEEDED, runWorker().state)

        assertEquals(1, count("SELECT count(*) FROM messages WHERE serverId = $id AND body = 'Wracajcie do bazy o 18:00' AND own = 0"))
        assertTrue(posted("Wiadomość: Anna Nowak"))
    }

    @Test
    fun revokedTokenEndsInCancelledWithTheSessionCleared() {
        app.joinStub()
        point()
        // Revoking the current token makes the server refuse the pending batch.
        stub.revoke(app.session.token())

        // A revoked session ends the work as FAILED rather than ENQUEUED, so WorkManager does not
        // try again.
        assertEquals(WorkInfo.State.FAILED, runWorker().state)

        assertFalse(app.session.isJoined())
        assertTrue(posted("Sesja urządzenia unieważniona"))
        // The batch stays stored, so it goes out again after a new join.
        assertNotNull(app.session.prefs().getString("pending_batch", null))
    }

    @Test
    fun serverStateUpdatesContext_storesUpdateInfo_soundsAcknowledgedSos_andRefreshesToken() {
        val ctx = app.joinStub()
        // sectorsVersion "0" and no sectors differ from the server's state, so the sync must
        // replace them with version "1" and announce the new sector.
        app.session.saveContext(ctx.copy(sectorsVersion = "0", sectors = emptyList()))
        // The token stays valid for only one more hour, which makes the sync refresh it. The new
        // expiry must lie more than twelve hours ahead.
        app.session.prefs().edit().putLong("token_exp", System.currentTimeMillis() + 3_600_000L).apply()
        val oldToken = app.session.token()
        // SosTrigger queues an SOS and returns its id, which the server then marks as
        // acknowledged.
        val sos = runBlocking { SosTrigger(52.33, 20.56, 5f, 2L, app.repo)() }
        stub.setSosState(sos, "acknowledged", "Anna Nowak")

        assertEquals(Done.INSTANCE, sync())

        assertEquals("1", app.session.deviceContext()!!.sectorsVersion)
        assertTrue(posted("Nowy przydział sektora"))
        val update = Gson().fromJson(app.session.prefs().getString("app_update", null), AppUpdateDto::class.java)
        assertEquals(10, update.versionCode)
        assertTrue(posted("Dostępna nowa wersja SAR TRACK 1.3.0"))
        assertTrue(app.session.prefs().getString("sos_state", null)!!.contains(sos))
        assertTrue(SoundPlayer.lastPlayedAt.containsKey(SoundType.SOS))
        assertNotEquals(oldToken, app.session.token())
        assertTrue(app.session.prefs().getLong("token_exp", 0L) > System.currentTimeMillis() + 43_200_000L)
    }

    @Test
    fun heartbeatWithoutATeamStatusKeepsTheStoredOne_andMessagesStillArrive() {
        app.joinStub()
        // The heartbeat answer carries a null team_status, and the stored "in_field" must survive
        // it.
        app.answer("heartbeat", """{"data": {"team_status": null}}""")
        val id = stub.postMessage(StubServer.operationId(), StubServer.teamId(), "Zmiana kanału radiowego", "normal", null)

        assertEquals(Done.INSTANCE, sync())

        assertEquals("in_field", app.session.deviceContext()!!.team.status)
        assertEquals(1, count("SELECT count(*) FROM messages WHERE serverId = $id"))
    }

    @Test
    fun workerMapsEmptyToSuccessAndRetryToARetry() {
        // Not joined: Empty.
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker().state)
        app.joinStub()
        // With the network not validated, the sync returns Retry, which the worker turns into a
        // retry: ENQUEUED after one attempt.
        app.network(validated = false)
        // Offline: Retry, so WorkManager puts the work back.
        val info = runWorker()
        assertEquals(WorkInfo.State.ENQUEUED, info.state)
        assertEquals(1, info.runAttemptCount)
    }

    @Test
    fun storedBatchIsResentAsItWasAfterAFailedSend() {
        app.joinStub()
        val first = point()
        val server = app.session.serverUrl()
        // A path that does not exist makes the send fail with http 404 after the batch has been
        // built and stored.
        app.session.saveServerUrl("$server/missing")
        assertEquals(Retry("http 404"), sync())
        app.session.saveServerUrl(server)
        val second = point()
        // Counts this device's POST /api/v1/sync requests recorded by the server, matched by the
        // current token.
        val syncCalls = { stub.stored("requests").count { it["route"].asString == "POST /api/v1/sync" && it["token"].asString == app.session.token() } }
        val before = syncCalls()

        assertEquals(Done.INSTANCE, sync())

        // The stored batch (first point only) went out again, then a new batch with the second point.
        assertEquals(before + 2, syncCalls())
        assertEquals(2, count("SELECT count(*) FROM gps_points WHERE pointId IN ('$first', '$second') AND state = 1"))
    }

    @Test
    fun onlyTheHighestPrioritySoundOfNewMessagesPlays() {
        app.joinStub()
        val op = StubServer.operationId()
        val team = StubServer.teamId()
        stub.postMessage(op, team, "Odprawa o 8:00", "normal", null)
        sync() // the backlog is notified without sound and moves the cursor
        SoundPlayer.lastPlayedAt.clear()
        // Three new messages arrive in one sync. sos_nearby outranks operation_finished (RECALL)
        // and the plain team message, so only SOS_NEARBY plays. It plays as a repeating sound with
        // a future end time, and a navigation target is stored.
        stub.postMessage(op, team, "Koniec działań", "normal", mapOf("type" to "operation_finished"))
        stub.postMessage(op, team, "SOS 300 m od was", "high", mapOf("type" to "sos_nearby", "lat" to 52.331, "lng" to 20.565))
        stub.postMessage(op, team, "Zmiana kanału radiowego", "normal", null)

        assertEquals(Done.INSTANCE, sync())

        assertEquals(SoundType.SOS_NEARBY, SoundPlayer.repeatingSound)
        assertTrue(SoundPlayer.repeatUntil > System.currentTimeMillis())
        assertFalse(SoundPlayer.lastPlayedAt.containsKey(SoundType.RECALL))
        assertFalse(SoundPlayer.lastPlayedAt.containsKey(SoundType.TEAM_MESSAGE))
        assertNotNull(app.session.prefs().getString("sos_nav", null))
    }
}
