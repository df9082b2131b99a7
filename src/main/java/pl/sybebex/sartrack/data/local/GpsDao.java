package pl.sybebex.sartrack.data.local;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

import java.util.List;

/**
 * Suspend functions seen from Java: each takes a Continuation and returns Object.
 */
public interface GpsDao {
   /**
    * Observable count, unlike pendingCountNow, which reads the count once.
    */
   Flow pendingCount();

   Object insert(GpsPointEntity point, Continuation<? super Unit> $completion);

   Object pendingCountNow(Continuation<? super Integer> $completion);

   Object pending(int limit, Continuation<? super List<GpsPointEntity>> $completion);

   Object setState(List<String> ids, int state, Continuation<? super Unit> $completion);

   Object assignOperation(long operationId, Continuation<? super Unit> $completion);

   Object clear(Continuation<? super Unit> $completion);

   Object byIds(List<String> ids, Continuation<? super List<GpsPointEntity>> $completion);

   /**
    * The cutoff is compared against a point timestamp.
    */
   Object purgeSynced(long beforeTs, Continuation<? super Unit> $completion);

   Object track(long fromTs, long toTs, Continuation<? super List<GpsPointEntity>> $completion);
}
