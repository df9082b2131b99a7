/*
 * Robolectric tests of MessagesActivity for a team joined against StubServer on a validated
 * network. Rows come from the local messages table, while sending and marking read both go through
 * the outbox. SyncManager.runSync then delivers outbox rows to StubServer. Checks read the
 * screen's list views, count rows with SQL through count, and look at what StubServer stored,
 * waiting with until wherever the screen works asynchronously.
 */
package pl.sybebex.sartrack.ui

import android.widget.TextView
import app.sync.SyncManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pl.sybebex.sartrack.R
import pl.sybebex.sartrack.data.local.MessageEntity
import testsupport.FreshApp
import testsupport.StubServer
import testsupport.app
import testsupport.count
import testsupport.joinStub
import testsupport.network
import testsupport.until

/** J18: the messages screen of a team joined through the stand-in server, driven through its views. */
@RunWith(RobolectricTestRunner::class)
class MessagesActivityTest {
    private val stub get() = StubServer.get()

    @get:Rule val fresh = FreshApp()

    @Before
    fun setUp() {
        app.network(validated = true)
        app.joinStub()
    }

    private fun open() = Robolectric.buildActivity(MessagesActivity::class.java).setup().get()

    /** The rows' body texts, top to bottom. */
    private fun bodies(activity: MessagesActivity) = (0 until activity.binding.list.childCount)
        .map { activity.binding.list.getChildAt(it).findViewById<TextView>(R.id.body).text.toString() }

    @Test
    fun j18StoredMessagesShowInOrder_aTypedMessageIsQueuedShownAndSent() {
        // The stored messages are timestamped 60 s and 30 s before now, so the first is older and
        // must be listed first.
        val now = System.currentTimeMillis()
        // Written before the screen opens, so it loads both from the database.
        runBlocking {
            app.database.messages().upsert(MessageEntity("c1", 901, "Sektor 21 przeszukany?", "Anna Nowak", false, "normal", false, now - 60_000, true, true))
            app.database.messages().upsert(MessageEntity("c2", null, "Tak, wracamy", "Mój zespół", true, "normal", false, now - 30_000, false, true))
        }
        val activity = open()
        until { activity.binding.list.childCount == 2 }
        assertEquals(listOf("Sektor 21 przeszukany?", "Tak, wracamy"), bodies(activity))

        // The surrounding spaces are expected to be trimmed from both the row and the sent
        // message.
        activity.binding.input.setText("  Jesteśmy przy ruinach młyna ")
        activity.binding.send.performClick()
        until { activity.binding.list.childCount == 3 }
        assertEquals("Jesteśmy przy ruinach młyna", bodies(activity).last())
        assertEquals("", activity.binding.input.text.toString())
        // Before sync the message waits in the outbox with state 0; after runSync the same count
        // is taken with state 1.
        assertEquals(1, count("SELECT count(*) FROM outbox WHERE type = 'message' AND state = 0"))

        runBlocking { SyncManager(app).runSync() }
        assertTrue(stub.stored("messages").any { it["body"].asString == "Jesteśmy przy ruinach młyna" })
        assertEquals(1, count("SELECT count(*) FROM outbox WHERE type = 'message' AND state = 1"))
    }

    @Test
    fun openingTheScreenQueuesAReadReceiptForUnreadMessages() {
        // The message is posted on StubServer for this team and then pulled in by sync as an
        // unread local row.
        val id = stub.postMessage(StubServer.operationId(), StubServer.teamId(), "Zgłoście się o 18:00", "normal", null)
        runBlocking { SyncManager(app).runSync() }
        assertEquals(1, count("SELECT count(*) FROM messages WHERE serverId = $id AND read = 0"))

        open()
        // Opening the screen queues a read receipt and marks the local rows read, which the next
        // line checks.
        until { count("SELECT count(*) FROM outbox WHERE type = 'read'") == 1 }
        assertEquals(0, count("SELECT count(*) FROM messages WHERE read = 0"))
        runBlocking { SyncManager(app).runSync() }
        // The receipt reaches StubServer carrying the server id of the message read.
        assertTrue(stub.stored("reads").any { it["message_id"].asLong == id })
    }
}
