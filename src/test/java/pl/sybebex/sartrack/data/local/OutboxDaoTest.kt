/*
 * Exercises the outbox DAO against an in-memory Room database: pending selection by type, order
 * and limit, failure counting, state changes with a confirmation time, and the clearing of sent
 * SOS rows. Each test gets a new database, because JUnit creates a new instance of the class per
 * test and this field builds the database. close() releases it after each test.
 */
package pl.sybebex.sartrack.data.local

import android.app.Application
import androidx.room.Room
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OutboxDaoTest {
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java).build()
    private val outbox = db.outbox()

    @After fun close() = db.close()

    /**
     * Only id, type, payload and createdAt are given; the other fields take the entity's defaults,
     * which the queries below treat as pending.
     */
    private fun row(id: String, type: String, at: Long) = OutboxEntity(id, type, "{}", at)

    @Test fun pendingPicksByTypeInOrderAndKeepsFailedRows() = runBlocking {
        outbox.insert(row("m2", "message", 30))
        outbox.insert(row("p1", "photo", 10))
        outbox.insert(row("s1", "sos", 20))
        outbox.insert(row("m1", "message", 5))
        // The photo row is left out by type, and the rest come in createdAt order 5, 20, 30
        // whatever the insert order.
        assertEquals(listOf("m1", "s1", "m2"), outbox.pending(listOf("sos", "message"), 100).map { it.clientId })
        // The limit cuts the same ordering after two rows.
        assertEquals(listOf("m1", "s1"), outbox.pending(listOf("sos", "message"), 2).map { it.clientId })

        outbox.failed(listOf("s1"), "retry")
        // Each failure adds one attempt and keeps the row pending, so two calls give attempts 2.
        outbox.failed(listOf("s1"), "retry")
        val s1 = outbox.pending(listOf("sos"), 100).single()
        assertEquals(2, s1.attempts)
        assertEquals("retry", s1.lastError)

        outbox.setState(listOf("m1"), 1, 99L)
        assertEquals(listOf("s1", "m2"), outbox.pending(listOf("sos", "message"), 100).map { it.clientId })
        assertEquals(99L, outbox.byIds(listOf("m1")).single().confirmedAt)
        // Three rows are left pending: p1, s1 and m2. The count includes the photo row, which
        // pending() filtered out by type.
        assertEquals(3, outbox.pendingCountNow())
    }

    @Test fun clearSentSosKeepsUnconfirmedSos() = runBlocking {
        outbox.insert(row("sent", "sos", 1))
        outbox.insert(row("open", "sos", 2))
        outbox.insert(row("sent-msg", "message", 3))
        outbox.setState(listOf("sent", "sent-msg"), 1, 5L)
        // Only sos rows in state 1 are deleted: "sent" goes, while the open SOS and the sent
        // message stay.
        outbox.clearSentSos()
        assertEquals(listOf("open", "sent-msg"), outbox.byIds(listOf("sent", "open", "sent-msg")).map { it.clientId })
        assertEquals("open", outbox.lastSos().first()?.clientId)
    }
}
