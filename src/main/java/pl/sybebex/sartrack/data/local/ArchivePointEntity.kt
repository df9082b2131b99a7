/*
 * One archived track point per row, tied to its operation by opKey, which is indexed for
 * per-operation queries.
 */
package pl.sybebex.sartrack.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Punkt śladu zarchiwizowanej operacji.
 */
@Entity(
    tableName = "archive_points",
    indices = [Index("opKey")],
)
/**
 * id defaults to 0, so Room generates it on insert.
 */
data class ArchivePointEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val opKey: String,
    val ts: Long,
    val lat: Double,
    val lng: Double,
)
