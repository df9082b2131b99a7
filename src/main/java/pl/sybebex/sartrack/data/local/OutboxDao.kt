/*
 * Room access to the outbox queue: rows are inserted, then fetched in creation order while state
 * is 0, then either given a new state or charged a failed attempt. State 1 acts as done, since
 * both pending counts skip it and the SOS cleanup deletes only such rows.
 */
package pl.sybebex.sartrack.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface OutboxDao {

    /**
     * A second insert with an existing clientId is dropped, so enqueuing the same operation twice
     * keeps the first row and its state.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(entity: OutboxEntity)

    /** Oczekujące wyłącznie spośród podanych typów, w kolejności dodania. */
    @Query(
        "SELECT * FROM outbox WHERE state = 0 AND type IN (:types) " +
            "ORDER BY createdAt ASC LIMIT :limit"
    )
    /**
     * An empty types list matches no rows, and at most limit rows come back, 100 by default.
     */
    suspend fun pending(types: List<String>, limit: Int = 100): List<OutboxEntity>

    @Query(
        "UPDATE outbox SET state = :state, confirmedAt = :confirmedAt WHERE clientId IN (:ids)"
    )
    suspend fun setState(ids: List<String>, state: Int, confirmedAt: Long?)

    @Query(
        "UPDATE outbox SET attempts = attempts + 1, lastError = :error " +
            "WHERE clientId IN (:ids)"
    )
    /**
     * State is left as it was, so these rows stay at 0 and pending returns them again on the next
     * call.
     */
    suspend fun failed(ids: List<String>, error: String)

    @Query(
        "SELECT * FROM outbox WHERE clientId IN (:ids) ORDER BY createdAt ASC"
    )
    suspend fun byIds(ids: List<String>): List<OutboxEntity>

    /**
     * Emits a new count whenever the outbox table changes; pendingCountNow gives the same number
     * once.
     */
    @Query("SELECT COUNT(*) FROM outbox WHERE state <> 1")
    fun pendingCount(): Flow<Int>

    @Query("SELECT COUNT(*) FROM outbox WHERE state <> 1")
    suspend fun pendingCountNow(): Int

    /**
     * Emits null while no SOS row exists.
     */
    @Query(
        "SELECT * FROM outbox WHERE type = '${OutboxEntity.SOS}' " +
            "ORDER BY createdAt DESC LIMIT 1"
    )
    fun lastSos(): Flow<OutboxEntity?>

    @Query("DELETE FROM outbox WHERE type = '${OutboxEntity.SOS}' AND state = 1")
    suspend fun clearSentSos()

    @Query("DELETE FROM outbox")
    suspend fun clear()
}
