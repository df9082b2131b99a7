/*
 * Declares storage for archived ops and their points, both addressed by opKey. Moving an archive
 * to a new key takes renameOp and renamePoints with the same fromKey and toKey, because ops and
 * points are separate entities that each have their own rename call.
 */
package pl.sybebex.sartrack.data.local;

import kotlinx.coroutines.flow.Flow;

/**
 * Suspending methods take a Continuation as their last parameter. ops() is a Flow that re-emits
 * whenever archive_ops changes.
 */
public interface ArchiveDao {
    suspend fun insertPoint(point: ArchivePointEntity)

    suspend fun insertPoints(points: List<ArchivePointEntity>)

    suspend fun op(opKey: String): ArchiveOpEntity?

    fun ops(): Flow<List<ArchiveOpEntity>>

    suspend fun points(opKey: String): List<ArchivePointEntity>

    suspend fun renameOp(fromKey: String, toKey: String)

    suspend fun renamePoints(fromKey: String, toKey: String)

    suspend fun upsertOp(op: ArchiveOpEntity)
}
