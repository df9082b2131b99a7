package pl.sybebex.sartrack.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Metadane zarchiwizowanej operacji. PK = opKey.
 */
@Entity(tableName = "archive_ops")
data class ArchiveOpEntity(
    @PrimaryKey val opKey: String,
    val number: String,
    val name: String,
    val teamCode: String,
    val teamName: String,
    val unitName: String?,
    val firstTs: Long,
    val lastTs: Long,
    val points: Int,
    val distanceM: Double,
    val source: String,
)
