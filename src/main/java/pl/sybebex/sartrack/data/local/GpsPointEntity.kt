package pl.sybebex.sartrack.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Lokalny punkt GPS. [pointId] to klucz główny.
 */
@Entity(
    tableName = "gps_points",
    indices = [Index(value = ["state", "operationId", "deviceTs"])]
)
/**
 * Index column order matters: a query must filter on state to use it with operationId and
 * deviceTs, and operationId alone cannot.
 */
data class GpsPointEntity(
    @PrimaryKey val pointId: String,
    val operationId: Long,
    val lat: Double,
    val lng: Double,
    val accuracy: Float?,
    val speed: Float?,
    val bearing: Float?,
    val altitude: Double?,
    /** Znacznik czasu urządzenia */
    val deviceTs: Long,
    val battery: Int?,
    val networkState: String?,
    /** Stan punktu, domyślnie 0 */
    val state: Int = 0,
)
