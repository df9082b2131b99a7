/*
 * Builds a version 1 database file by hand with raw SQLite, then opens it through Room with
 * MIGRATION_1_2 so the migration runs on real rows. The test checks three things after the
 * upgrade: the old gps, outbox and message rows are still read by their DAOs, the archive tables
 * the migration adds accept writes and reads, and the stored version ends at 2. Robolectric
 * supplies the Application context and the database path.
 */
package pl.sybebex.sartrack.data.local

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MigrationTest {
    @Test fun migratesVersion1KeepingRowsAndAddingArchive() = runBlocking {
        val ctx = RuntimeEnvironment.getApplication()
        // The databases directory may not exist yet in a fresh Robolectric app, so its parent is
        // created before SQLite opens the file.
        val file = ctx.getDatabasePath("v1.db").apply { parentFile!!.mkdirs() }
        // Version 1: the tables of AppDatabase_Impl without the archive ones that MIGRATION_1_2 adds.
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            execSQL("CREATE TABLE `gps_points` (`pointId` TEXT NOT NULL, `operationId` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `accuracy` REAL, `speed` REAL, `bearing` REAL, `altitude` REAL, `deviceTs` INTEGER NOT NULL, `battery` INTEGER, `networkState` TEXT, `state` INTEGER NOT NULL, PRIMARY KEY(`pointId`))")
            execSQL("CREATE INDEX `index_gps_points_state` ON `gps_points` (`state`)")
            execSQL("CREATE INDEX `index_gps_points_deviceTs` ON `gps_points` (`deviceTs`)")
            execSQL("CREATE TABLE `outbox` (`clientId` TEXT NOT NULL, `type` TEXT NOT NULL, `payload` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `state` INTEGER NOT NULL, `attempts` INTEGER NOT NULL, `lastError` TEXT, `confirmedAt` INTEGER, PRIMARY KEY(`clientId`))")
            execSQL("CREATE INDEX `index_outbox_state` ON `outbox` (`state`)")
            execSQL("CREATE INDEX `index_outbox_type` ON `outbox` (`type`)")
            execSQL("CREATE TABLE `messages` (`clientId` TEXT NOT NULL, `serverId` INTEGER, `body` TEXT NOT NULL, `sender` TEXT NOT NULL, `own` INTEGER NOT NULL, `priority` TEXT NOT NULL, `requiresAck` INTEGER NOT NULL, `sentAt` INTEGER NOT NULL, `delivered` INTEGER NOT NULL, `read` INTEGER NOT NULL, PRIMARY KEY(`clientId`))")
            execSQL("CREATE INDEX `index_messages_serverId` ON `messages` (`serverId`)")
            // Room's master table is created and filled by hand so the file has the layout of a
            // database Room has opened before.
            execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            execSQL("INSERT INTO room_master_table VALUES(42, 'v1')")
            // One row per table, so each DAO query after the upgrade has exactly one expected
            // result.
            execSQL("INSERT INTO gps_points VALUES('g1', 0, 52.1, 21.0, 5.0, NULL, NULL, NULL, 1000, 80, 'wifi', 0)")
            execSQL("INSERT INTO outbox VALUES('o1', 'sos', '{}', 1000, 0, 0, NULL, NULL)")
            execSQL("INSERT INTO messages VALUES('c1', 7, 'hej', 'KPP', 0, 'normal', 1, 1000, 1, 0)")
            // Sets SQLite's user_version. Room reads it on open, finds 1 where the schema expects
            // 2, and runs MIGRATION_1_2.
            version = 1
            close()
        }

        // Building does not open the file; the first DAO call below opens it and runs the
        // migration.
        val db = Room.databaseBuilder(ctx, AppDatabase::class.java, "v1.db").addMigrations(DbKt.getMIGRATION_1_2()).build()
        assertEquals("wifi", db.gps().byIds(listOf("g1")).single().networkState)
        assertEquals(listOf("o1"), db.outbox().pending(listOf("sos"), 10).map { it.clientId })
        // Counts the one message row, whose requiresAck column is 1.
        assertEquals(1, db.messages().unackedRequiredCount())
        val op = ArchiveOpEntity("k", "1/24", "Las", "T1", "Alfa", null, 1, 2, 1, 0.0, "local")
        db.archive().upsertOp(op)
        db.archive().insertPoint(ArchivePointEntity(opKey = "k", ts = 1, lat = 52.0, lng = 21.0))
        assertEquals(op, db.archive().op("k"))
        // The first point inserted into the new archive table gets id 1, so the table created by
        // the migration generates its own ids.
        assertEquals(1L, db.archive().points("k").single().id)
        assertEquals(2, db.openHelper.readableDatabase.version)
        db.close()
    }
}
