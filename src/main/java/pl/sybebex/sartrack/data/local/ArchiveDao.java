package pl.sybebex.sartrack.data.local;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import kotlin.Unit;

import java.util.List;

/**
 * Suspending methods take a Continuation as their last parameter. ops() is a Flow that re-emits
 * whenever archive_ops changes.
 */
public interface ArchiveDao {
    Object insertPoint(ArchivePointEntity archivePointEntity, Continuation<? super Unit> continuation);

    Object insertPoints(List<ArchivePointEntity> list, Continuation<? super Unit> continuation);

    Object op(String str, Continuation<? super ArchiveOpEntity> continuation);

    Flow<List<ArchiveOpEntity>> ops();

    Object points(String str, Continuation<? super List<ArchivePointEntity>> continuation);

    Object renameOp(String str, String str2, Continuation<? super Unit> continuation);

    Object renamePoints(String str, String str2, Continuation<? super Unit> continuation);

    Object upsertOp(ArchiveOpEntity archiveOpEntity, Continuation<? super Unit> continuation);
}
