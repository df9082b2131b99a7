/*
 * Migration from schema version 1 to 2 that adds the archive tables and their `opKey` index; IF
 * NOT EXISTS makes re-running it harmless.
 */
package pl.sybebex.sartrack.data.local;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class DbKt {
   private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
      @Override
      public void migrate(SupportSQLiteDatabase db) {
         db.execSQL("CREATE TABLE IF NOT EXISTS `archive_ops` (`opKey` TEXT NOT NULL, `number` TEXT NOT NULL, `name` TEXT NOT NULL, `teamCode` TEXT NOT NULL, `teamName` TEXT NOT NULL, `unitName` TEXT, `firstTs` INTEGER NOT NULL, `lastTs` INTEGER NOT NULL, `points` INTEGER NOT NULL, `distanceM` REAL NOT NULL, `source` TEXT NOT NULL, PRIMARY KEY(`opKey`))");
         db.execSQL("CREATE TABLE IF NOT EXISTS `archive_points` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `opKey` TEXT NOT NULL, `ts` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL)");
         // This index serves `WHERE opKey = ?` in the point lookups and renames; the column
         // definitions here must match the entities for Room's post-migration check to pass.
         db.execSQL("CREATE INDEX IF NOT EXISTS `index_archive_points_opKey` ON `archive_points` (`opKey`)");
      }
   };

   public static final Migration getMIGRATION_1_2() {
      return MIGRATION_1_2;
   }
}
