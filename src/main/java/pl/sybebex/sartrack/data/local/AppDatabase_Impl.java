/*
 * Concrete Room database for the five tables gps_points, outbox, messages, archive_ops and
 * archive_points. Each DAO accessor builds its implementation lazily, at most once per database,
 * under a lock on this object. The open helper's delegate creates the tables on a new file and
 * drops them when asked. It validates every table against the expected columns and indexes after
 * migration, and wires the invalidation tracker and callbacks on open. clearAllTables empties all
 * five tables in one transaction, then checkpoints and compacts the file.
 */
package pl.sybebex.sartrack.data.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Each DAO field starts null and is filled on first use by its accessor. Volatile makes a DAO
     * published under the lock visible to threads that read it without the lock.
     */
    private volatile ArchiveDao _archiveDao;
    private volatile GpsDao _gpsDao;
    private volatile MessageDao _messageDao;
    private volatile OutboxDao _outboxDao;

    @Override // pl.sybebex.sartrack.data.local.AppDatabase
    public ArchiveDao archive() {
        ArchiveDao archiveDao;
        if (this._archiveDao != null) {
            return this._archiveDao;
        }
        synchronized (this) {
            if (this._archiveDao == null) {
                this._archiveDao = new ArchiveDao_Impl(this);
            }
            archiveDao = this._archiveDao;
        }
        return archiveDao;
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `gps_points`");
            _db.execSQL("DELETE FROM `outbox`");
            _db.execSQL("DELETE FROM `messages`");
            _db.execSQL("DELETE FROM `archive_ops`");
            _db.execSQL("DELETE FROM `archive_points`");
            super.setTransactionSuccessful();
        } finally {
            // The finally block runs whether or not the deletes succeeded. Ending the transaction
            // first matters, because the checkpoint and VACUUM below must run outside it.
            super.endTransaction();
            // A FULL write-ahead-log checkpoint copies logged pages into the main file. The
            // returned cursor is closed at once because only the side effect is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction, so it runs only when no transaction is
            // open on this connection. VACUUM rebuilds the file and releases the space freed by
            // the deletes.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    public InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // Observers are notified of writes to these five tables. There are no shadow tables or
        // views, so both maps are empty; a new table must be added here to be observable.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "gps_points", "outbox", "messages", "archive_ops", "archive_points");
    }

    @Override // androidx.room.RoomDatabase
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The number passed to the delegate is the schema version. The open helper compares it
        // with the version stored in the file and runs the migration AppDatabase registers when
        // the file is older.
        RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase db) {
                // Runs when the database file is first created. IF NOT EXISTS makes each statement
                // harmless if the table or index is already there. gps_points is keyed by the text
                // pointId and indexed on state and deviceTs.
                db.execSQL("CREATE TABLE IF NOT EXISTS `gps_points` (`pointId` TEXT NOT NULL, `operationId` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `accuracy` REAL, `speed` REAL, `bearing` REAL, `altitude` REAL, `deviceTs` INTEGER NOT NULL, `battery` INTEGER, `networkState` TEXT, `state` INTEGER NOT NULL, PRIMARY KEY(`pointId`))");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_gps_points_state` ON `gps_points` (`state`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_gps_points_deviceTs` ON `gps_points` (`deviceTs`)");
                // outbox rows are keyed by clientId, with nullable lastError and confirmedAt, and
                // indexed on state and type.
                db.execSQL("CREATE TABLE IF NOT EXISTS `outbox` (`clientId` TEXT NOT NULL, `type` TEXT NOT NULL, `payload` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `state` INTEGER NOT NULL, `attempts` INTEGER NOT NULL, `lastError` TEXT, `confirmedAt` INTEGER, PRIMARY KEY(`clientId`))");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_outbox_state` ON `outbox` (`state`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_outbox_type` ON `outbox` (`type`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`clientId` TEXT NOT NULL, `serverId` INTEGER, `body` TEXT NOT NULL, `sender` TEXT NOT NULL, `own` INTEGER NOT NULL, `priority` TEXT NOT NULL, `requiresAck` INTEGER NOT NULL, `sentAt` INTEGER NOT NULL, `delivered` INTEGER NOT NULL, `read` INTEGER NOT NULL, PRIMARY KEY(`clientId`))");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_messages_serverId` ON `messages` (`serverId`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `archive_ops` (`opKey` TEXT NOT NULL, `number` TEXT NOT NULL, `name` TEXT NOT NULL, `teamCode` TEXT NOT NULL, `teamName` TEXT NOT NULL, `unitName` TEXT, `firstTs` INTEGER NOT NULL, `lastTs` INTEGER NOT NULL, `points` INTEGER NOT NULL, `distanceM` REAL NOT NULL, `source` TEXT NOT NULL, PRIMARY KEY(`opKey`))");
                // archive_points is the only table with an autoincrement integer key. It refers to
                // archive_ops only through the indexed opKey text column, with no foreign key, so
                // deleting an archive_ops row leaves its points in place.
                db.execSQL("CREATE TABLE IF NOT EXISTS `archive_points` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `opKey` TEXT NOT NULL, `ts` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_archive_points_opKey` ON `archive_points` (`opKey`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The single row records the schema identity hash. On later opens the stored value
                // must equal one of the two hashes handed to RoomOpenHelper below, or opening
                // fails.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dd2ec311cdbc7368b255758ba682eae6')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Removes all five data tables so createAllTables can rebuild them.
                // room_master_table is not dropped here.
                db.execSQL("DROP TABLE IF EXISTS `gps_points`");
                db.execSQL("DROP TABLE IF EXISTS `outbox`");
                db.execSQL("DROP TABLE IF EXISTS `messages`");
                db.execSQL("DROP TABLE IF EXISTS `archive_ops`");
                db.execSQL("DROP TABLE IF EXISTS `archive_points`");
                List<? extends RoomDatabase.Callback> list = AppDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    for (RoomDatabase.Callback callback : list) {
                        // only a null check remains of each callback's hook
                        callback.getClass();
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onCreate(SupportSQLiteDatabase db) {
                List<? extends RoomDatabase.Callback> list = AppDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    for (RoomDatabase.Callback callback : list) {
                        // only a null check remains of each callback's hook
                        callback.getClass();
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase db) {
                // The open handle is stored before the invalidation tracker is initialised with
                // it, and both happen before the callbacks' onOpen, so a callback runs against a
                // fully set-up database.
                AppDatabase_Impl.this.mDatabase = db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                List<? extends RoomDatabase.Callback> list = AppDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    for (RoomDatabase.Callback callback : list) {
                        callback.onOpen(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Drops any leftover full-text-search sync triggers before migrations run. This
                // schema creates none itself.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The initial capacity equals the table's column count, here 12. It is a sizing
                // hint, not a limit.
                HashMap<String, TableInfo.Column> _columnsGpsPoints = new HashMap<>(12);
                // Column arguments are name, type, not-null flag, primary-key position, default
                // and a source marker. Here pointId is TEXT NOT NULL and the first key column,
                // while accuracy on the line after the lat and lng columns is nullable REAL with
                // position 0, meaning not part of the key.
                _columnsGpsPoints.put("pointId", new TableInfo.Column("pointId", "TEXT", true, 1, null, 1));
                _columnsGpsPoints.put("operationId", new TableInfo.Column("operationId", "INTEGER", true, 0, null, 1));
                _columnsGpsPoints.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, 1));
                _columnsGpsPoints.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, 1));
                _columnsGpsPoints.put("accuracy", new TableInfo.Column("accuracy", "REAL", false, 0, null, 1));
                _columnsGpsPoints.put("speed", new TableInfo.Column("speed", "REAL", false, 0, null, 1));
                _columnsGpsPoints.put("bearing", new TableInfo.Column("bearing", "REAL", false, 0, null, 1));
                _columnsGpsPoints.put("altitude", new TableInfo.Column("altitude", "REAL", false, 0, null, 1));
                _columnsGpsPoints.put("deviceTs", new TableInfo.Column("deviceTs", "INTEGER", true, 0, null, 1));
                _columnsGpsPoints.put("battery", new TableInfo.Column("battery", "INTEGER", false, 0, null, 1));
                _columnsGpsPoints.put("networkState", new TableInfo.Column("networkState", "TEXT", false, 0, null, 1));
                _columnsGpsPoints.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysGpsPoints = new HashSet<>(0);
                // Both index names and their single ascending columns must match the file. An
                // index with another name or column order makes the table compare unequal.
                HashSet<TableInfo.Index> _indicesGpsPoints = new HashSet<>(2);
                _indicesGpsPoints.add(new TableInfo.Index("index_gps_points_state", false, Arrays.asList("state"), Arrays.asList("ASC")));
                _indicesGpsPoints.add(new TableInfo.Index("index_gps_points_deviceTs", false, Arrays.asList("deviceTs"), Arrays.asList("ASC")));
                TableInfo _infoGpsPoints = new TableInfo("gps_points", _columnsGpsPoints, _foreignKeysGpsPoints, _indicesGpsPoints);
                TableInfo _existingGpsPoints = TableInfo.read(_db, "gps_points");
                // TableInfo equality covers the name, columns, foreign keys and indices. A
                // mismatch stops validation here, so later tables are not checked.
                if (!_infoGpsPoints.equals(_existingGpsPoints)) {
                    return new RoomOpenHelper.ValidationResult(false, "gps_points(pl.sybebex.sartrack.data.local.GpsPointEntity).\n Expected:\n" + _infoGpsPoints + "\n Found:\n" + _existingGpsPoints);
                }
                HashMap<String, TableInfo.Column> _columnsOutbox = new HashMap<>(8);
                _columnsOutbox.put("clientId", new TableInfo.Column("clientId", "TEXT", true, 1, null, 1));
                _columnsOutbox.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                _columnsOutbox.put("payload", new TableInfo.Column("payload", "TEXT", true, 0, null, 1));
                _columnsOutbox.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
                _columnsOutbox.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, 1));
                _columnsOutbox.put("attempts", new TableInfo.Column("attempts", "INTEGER", true, 0, null, 1));
                _columnsOutbox.put("lastError", new TableInfo.Column("lastError", "TEXT", false, 0, null, 1));
                _columnsOutbox.put("confirmedAt", new TableInfo.Column("confirmedAt", "INTEGER", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysOutbox = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesOutbox = new HashSet<>(2);
                _indicesOutbox.add(new TableInfo.Index("index_outbox_state", false, Arrays.asList("state"), Arrays.asList("ASC")));
                _indicesOutbox.add(new TableInfo.Index("index_outbox_type", false, Arrays.asList("type"), Arrays.asList("ASC")));
                TableInfo _infoOutbox = new TableInfo("outbox", _columnsOutbox, _foreignKeysOutbox, _indicesOutbox);
                TableInfo _existingOutbox = TableInfo.read(_db, "outbox");
                if (!_infoOutbox.equals(_existingOutbox)) {
                    return new RoomOpenHelper.ValidationResult(false, "outbox(pl.sybebex.sartrack.data.local.OutboxEntity).\n Expected:\n" + _infoOutbox + "\n Found:\n" + _existingOutbox);
                }
                HashMap<String, TableInfo.Column> _columnsMessages = new HashMap<>(10);
                _columnsMessages.put("clientId", new TableInfo.Column("clientId", "TEXT", true, 1, null, 1));
                // serverId is the one nullable column in messages, which fits rows that exist
                // locally before the server has assigned an id.
                _columnsMessages.put("serverId", new TableInfo.Column("serverId", "INTEGER", false, 0, null, 1));
                _columnsMessages.put("body", new TableInfo.Column("body", "TEXT", true, 0, null, 1));
                _columnsMessages.put("sender", new TableInfo.Column("sender", "TEXT", true, 0, null, 1));
                _columnsMessages.put("own", new TableInfo.Column("own", "INTEGER", true, 0, null, 1));
                _columnsMessages.put("priority", new TableInfo.Column("priority", "TEXT", true, 0, null, 1));
                _columnsMessages.put("requiresAck", new TableInfo.Column("requiresAck", "INTEGER", true, 0, null, 1));
                _columnsMessages.put("sentAt", new TableInfo.Column("sentAt", "INTEGER", true, 0, null, 1));
                _columnsMessages.put("delivered", new TableInfo.Column("delivered", "INTEGER", true, 0, null, 1));
                _columnsMessages.put("read", new TableInfo.Column("read", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysMessages = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesMessages = new HashSet<>(1);
                _indicesMessages.add(new TableInfo.Index("index_messages_serverId", false, Arrays.asList("serverId"), Arrays.asList("ASC")));
                TableInfo _infoMessages = new TableInfo("messages", _columnsMessages, _foreignKeysMessages, _indicesMessages);
                TableInfo _existingMessages = TableInfo.read(_db, "messages");
                if (!_infoMessages.equals(_existingMessages)) {
                    return new RoomOpenHelper.ValidationResult(false, "messages(pl.sybebex.sartrack.data.local.MessageEntity).\n Expected:\n" + _infoMessages + "\n Found:\n" + _existingMessages);
                }
                HashMap<String, TableInfo.Column> _columnsArchiveOps = new HashMap<>(11);
                _columnsArchiveOps.put("opKey", new TableInfo.Column("opKey", "TEXT", true, 1, null, 1));
                _columnsArchiveOps.put("number", new TableInfo.Column("number", "TEXT", true, 0, null, 1));
                _columnsArchiveOps.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsArchiveOps.put("teamCode", new TableInfo.Column("teamCode", "TEXT", true, 0, null, 1));
                _columnsArchiveOps.put("teamName", new TableInfo.Column("teamName", "TEXT", true, 0, null, 1));
                _columnsArchiveOps.put("unitName", new TableInfo.Column("unitName", "TEXT", false, 0, null, 1));
                _columnsArchiveOps.put("firstTs", new TableInfo.Column("firstTs", "INTEGER", true, 0, null, 1));
                _columnsArchiveOps.put("lastTs", new TableInfo.Column("lastTs", "INTEGER", true, 0, null, 1));
                _columnsArchiveOps.put("points", new TableInfo.Column("points", "INTEGER", true, 0, null, 1));
                _columnsArchiveOps.put("distanceM", new TableInfo.Column("distanceM", "REAL", true, 0, null, 1));
                _columnsArchiveOps.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysArchiveOps = new HashSet<>(0);
                // archive_ops expects no indexes at all. A file whose archive_ops carries an extra
                // index would fail this check.
                HashSet<TableInfo.Index> _indicesArchiveOps = new HashSet<>(0);
                TableInfo _infoArchiveOps = new TableInfo("archive_ops", _columnsArchiveOps, _foreignKeysArchiveOps, _indicesArchiveOps);
                TableInfo _existingArchiveOps = TableInfo.read(_db, "archive_ops");
                if (!_infoArchiveOps.equals(_existingArchiveOps)) {
                    return new RoomOpenHelper.ValidationResult(false, "archive_ops(pl.sybebex.sartrack.data.local.ArchiveOpEntity).\n Expected:\n" + _infoArchiveOps + "\n Found:\n" + _existingArchiveOps);
                }
                HashMap<String, TableInfo.Column> _columnsArchivePoints = new HashMap<>(5);
                // id is INTEGER NOT NULL at key position 1, which is how the AUTOINCREMENT key
                // from createAllTables appears when read back.
                _columnsArchivePoints.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsArchivePoints.put("opKey", new TableInfo.Column("opKey", "TEXT", true, 0, null, 1));
                _columnsArchivePoints.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0, null, 1));
                _columnsArchivePoints.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, 1));
                _columnsArchivePoints.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysArchivePoints = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesArchivePoints = new HashSet<>(1);
                _indicesArchivePoints.add(new TableInfo.Index("index_archive_points_opKey", false, Arrays.asList("opKey"), Arrays.asList("ASC")));
                TableInfo _infoArchivePoints = new TableInfo("archive_points", _columnsArchivePoints, _foreignKeysArchivePoints, _indicesArchivePoints);
                TableInfo _existingArchivePoints = TableInfo.read(_db, "archive_points");
                if (!_infoArchivePoints.equals(_existingArchivePoints)) {
                    return new RoomOpenHelper.ValidationResult(false, "archive_points(pl.sybebex.sartrack.data.local.ArchivePointEntity).\n Expected:\n" + _infoArchivePoints + "\n Found:\n" + _existingArchivePoints);
                }
                // Reached only when all five tables matched.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "dd2ec311cdbc7368b255758ba682eae6", "bfeff927ef2ccf2b7a867aafbe37a1fe");
        // The helper is built by the factory from the builder's configuration. Its context and
        // file name come from there, so the file is the sartrack.db named in AppDatabase.
        return config.sqliteOpenHelperFactory.create(new SupportSQLiteOpenHelper.Configuration(config.context, config.name, _openCallback, false, false));
    }

    @Override // androidx.room.RoomDatabase
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No automatic migrations are declared, so schema changes depend on the migration
        // registered in AppDatabase.
        return new ArrayList<>();
    }

    @Override // androidx.room.RoomDatabase
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // With no automatic migrations, no migration spec classes are required.
        return new HashSet<>();
    }

    @Override // androidx.room.RoomDatabase
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Each DAO reports the type converter classes it needs, keyed by its interface. Room
        // checks these against the converters supplied when the database is built.
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(GpsDao.class, GpsDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(OutboxDao.class, OutboxDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(MessageDao.class, MessageDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(ArchiveDao.class, ArchiveDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override // pl.sybebex.sartrack.data.local.AppDatabase
    public GpsDao gps() {
        GpsDao gpsDao;
        if (this._gpsDao != null) {
            return this._gpsDao;
        }
        synchronized (this) {
            if (this._gpsDao == null) {
                this._gpsDao = new GpsDao_Impl(this);
            }
            gpsDao = this._gpsDao;
        }
        return gpsDao;
    }

    @Override // pl.sybebex.sartrack.data.local.AppDatabase
    public MessageDao messages() {
        MessageDao messageDao;
        if (this._messageDao != null) {
            return this._messageDao;
        }
        synchronized (this) {
            if (this._messageDao == null) {
                this._messageDao = new MessageDao_Impl(this);
            }
            messageDao = this._messageDao;
        }
        return messageDao;
    }

    @Override // pl.sybebex.sartrack.data.local.AppDatabase
    public OutboxDao outbox() {
        OutboxDao outboxDao;
        if (this._outboxDao != null) {
            return this._outboxDao;
        }
        synchronized (this) {
            if (this._outboxDao == null) {
                this._outboxDao = new OutboxDao_Impl(this);
            }
            outboxDao = this._outboxDao;
        }
        return outboxDao;
    }
}
