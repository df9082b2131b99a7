/*
 * Declares the queue of GPS points. insert adds one point, pending(limit) reads at most limit of
 * them, and setState changes the state of points picked by their string ids. pendingCount is one
 * of the two flows that PendingCountsLoader adds together.
 */
package pl.sybebex.sartrack.data.local;

import kotlinx.coroutines.flow.Flow;

/**
 * Suspend functions seen from Java: each takes a Continuation and returns Object.
 */
public interface GpsDao {
   /**
    * Observable count, unlike pendingCountNow, which reads the count once.
    */
   fun pendingCount(): Flow<Int>

   suspend fun insert(point: GpsPointEntity)

   suspend fun pendingCountNow(): Int

   suspend fun pending(limit: Int): List<GpsPointEntity>

   suspend fun setState(ids: List<String>, state: Int)

   suspend fun assignOperation(operationId: Long)

   suspend fun clear()

   suspend fun byIds(ids: List<String>): List<GpsPointEntity>

   /**
    * The cutoff is compared against a point timestamp.
    */
   suspend fun purgeSynced(beforeTs: Long)

   suspend fun track(operationId: Long, fromTs: Long): List<GpsPointEntity>
}
