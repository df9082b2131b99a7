/*
 * Stores archived operations in `archive_ops` (one row per `opKey`) and their timestamped lat/lng
 * fixes in `archive_points`. It works through a single RoomDatabase. Every write goes through
 * `CoroutinesRoom.execute` and runs inside its own begin/success/end transaction, so a thrown
 * exception rolls that write back. Reads look up cursor columns by name and build entities from
 * them. Points are tied to an operation only by the `opKey` string, so renaming a key takes both
 * `renameOp` and `renamePoints`. Those two calls commit separately unless the caller wraps them in
 * an outer transaction.
 */
package pl.sybebex.sartrack.data.local;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.CoroutinesRoom;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;
import android.os.CancellationSignal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class ArchiveDao_Impl implements ArchiveDao {
  /**
   * The one database that owns every adapter and shared statement below; each method opens its
   * transactions and cursors on it.
   */
  private final RoomDatabase __db;

  /**
   * One adapter serves both `insertPoint` and `insertPoints`, reusing the same compiled INSERT for
   * single rows and batches.
   */
  private final EntityInsertionAdapter<ArchivePointEntity> __insertionAdapterOfArchivePointEntity;

  /**
   * Shared statements compile their UPDATE once and hand it out through acquire/release, so each
   * caller must release what it acquired, even on failure.
   */
  private final SharedSQLiteStatement __preparedStmtOfRenameOp;

  private final SharedSQLiteStatement __preparedStmtOfRenamePoints;

  /**
   * Upsert first tries the plain INSERT below; when the `opKey` primary key conflicts, it falls
   * back to the UPDATE adapter for that row.
   */
  private final EntityUpsertionAdapter<ArchiveOpEntity> __upsertionAdapterOfArchiveOpEntity;

  public ArchiveDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfArchivePointEntity = new EntityInsertionAdapter<ArchivePointEntity>(__db) {
      @Override
      public String createQuery() {
        // `nullif(?, 0)` turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT id.
        // For example, an entity with id 0 gets a new id, while id 42 is inserted as 42 and OR
        // ABORT fails if 42 already exists.
        return "INSERT OR ABORT INTO `archive_points` (`id`,`opKey`,`ts`,`lat`,`lng`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ArchivePointEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getOpKey());
        statement.bindLong(3, entity.getTs());
        statement.bindDouble(4, entity.getLat());
        statement.bindDouble(5, entity.getLng());
      }
    };
    this.__preparedStmtOfRenameOp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE archive_ops SET opKey = ? WHERE opKey = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRenamePoints = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE archive_points SET opKey = ? WHERE opKey = ?";
        return _query;
      }
    };
    // The INSERT has no OR clause, so a duplicate `opKey` raises a constraint error instead of
    // silently replacing the row, which is what lets the upsert switch to UPDATE.
    this.__upsertionAdapterOfArchiveOpEntity = new EntityUpsertionAdapter<ArchiveOpEntity>(new EntityInsertionAdapter<ArchiveOpEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT INTO `archive_ops` (`opKey`,`number`,`name`,`teamCode`,`teamName`,`unitName`,`firstTs`,`lastTs`,`points`,`distanceM`,`source`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ArchiveOpEntity entity) {
        statement.bindString(1, entity.getOpKey());
        statement.bindString(2, entity.getNumber());
        statement.bindString(3, entity.getName());
        statement.bindString(4, entity.getTeamCode());
        statement.bindString(5, entity.getTeamName());
        // `unitName` is the only nullable column; `bindString` rejects null, so a null value must
        // be bound explicitly as NULL.
        if (entity.getUnitName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getUnitName());
        }
        statement.bindLong(7, entity.getFirstTs());
        statement.bindLong(8, entity.getLastTs());
        statement.bindLong(9, entity.getPoints());
        statement.bindDouble(10, entity.getDistanceM());
        statement.bindString(11, entity.getSource());
      }
    }, new EntityDeletionOrUpdateAdapter<ArchiveOpEntity>(__db) {
      @Override
      public String createQuery() {
        // The row is matched by its own `opKey`, so this UPDATE overwrites the other columns but
        // leaves the key as it was; changing a key is done by `renameOp`.
        return "UPDATE `archive_ops` SET `opKey` = ?,`number` = ?,`name` = ?,`teamCode` = ?,`teamName` = ?,`unitName` = ?,`firstTs` = ?,`lastTs` = ?,`points` = ?,`distanceM` = ?,`source` = ? WHERE `opKey` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ArchiveOpEntity entity) {
        statement.bindString(1, entity.getOpKey());
        statement.bindString(2, entity.getNumber());
        statement.bindString(3, entity.getName());
        statement.bindString(4, entity.getTeamCode());
        statement.bindString(5, entity.getTeamName());
        if (entity.getUnitName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getUnitName());
        }
        statement.bindLong(7, entity.getFirstTs());
        statement.bindLong(8, entity.getLastTs());
        statement.bindLong(9, entity.getPoints());
        statement.bindDouble(10, entity.getDistanceM());
        statement.bindString(11, entity.getSource());
        // Parameter 12 feeds the WHERE clause and carries the same key as parameter 1.
        statement.bindString(12, entity.getOpKey());
      }
    });
  }

  @Override
  public Object insertPoint(final ArchivePointEntity point,
      final Continuation<? super Unit> $completion) {
    // `true` runs the callable in Room's transaction context; the explicit begin/end still makes
    // the insert commit or roll back as one unit.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // If OR ABORT fires here, `setTransactionSuccessful` is skipped and the finally block's
          // `endTransaction` rolls the insert back before the exception reaches the caller.
          __insertionAdapterOfArchivePointEntity.insert(point);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertPoints(final List<ArchivePointEntity> points,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole batch shares one transaction, so a single failing row (such as a duplicate
          // nonzero id) discards every row in the list; an empty list commits nothing.
          __insertionAdapterOfArchivePointEntity.insert(points);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object renameOp(final String fromKey, final String toKey,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Arguments are bound before the transaction starts; the outer finally releases the
        // statement even when the update or the transaction throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfRenameOp.acquire();
        int _argIndex = 1;
        // Parameter 1 is the new key (SET) and parameter 2 the old one (WHERE); swapping them
        // would rename in the opposite direction. With `fromKey` "A" and `toKey` "B", the row
        // keyed A becomes B.
        _stmt.bindString(_argIndex, toKey);
        _argIndex = 2;
        _stmt.bindString(_argIndex, fromKey);
        try {
          __db.beginTransaction();
          try {
            // Renaming an absent key changes zero rows and is not an error. Renaming onto a key
            // that already exists breaks the primary key, so the update throws and rolls back.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfRenameOp.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object renamePoints(final String fromKey, final String toKey,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Same acquire, bind, transaction and release sequence as `renameOp`, but run against the
        // points table.
        final SupportSQLiteStatement _stmt = __preparedStmtOfRenamePoints.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, toKey);
        _argIndex = 2;
        // `opKey` is not unique in `archive_points`, so renaming onto a key that already has
        // points succeeds and merges both sets under `toKey`.
        _stmt.bindString(_argIndex, fromKey);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfRenamePoints.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<ArchiveOpEntity>> ops() {
    // Newest activity comes first because rows are sorted by `lastTs` descending.
    final String _sql = "SELECT * FROM archive_ops ORDER BY lastTs DESC";
    // The query takes no arguments and lives as long as the Flow; it is released in `finalize`,
    // not after each run, because the callable re-runs on every emission.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Flow re-runs `call` whenever `archive_ops` is invalidated; writes that touch only
    // `archive_points` do not make it emit again.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"archive_ops"}, new Callable<List<ArchiveOpEntity>>() {
      @Override
      public List<ArchiveOpEntity> call() throws Exception {
        // Column indexes are resolved by name on each run, so a missing column throws instead of
        // reading the wrong field.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfOpKey = CursorUtil.getColumnIndexOrThrow(_cursor, "opKey");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfTeamCode = CursorUtil.getColumnIndexOrThrow(_cursor, "teamCode");
          final int _cursorIndexOfTeamName = CursorUtil.getColumnIndexOrThrow(_cursor, "teamName");
          final int _cursorIndexOfUnitName = CursorUtil.getColumnIndexOrThrow(_cursor, "unitName");
          final int _cursorIndexOfFirstTs = CursorUtil.getColumnIndexOrThrow(_cursor, "firstTs");
          final int _cursorIndexOfLastTs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTs");
          final int _cursorIndexOfPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "points");
          final int _cursorIndexOfDistanceM = CursorUtil.getColumnIndexOrThrow(_cursor, "distanceM");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          // Pre-sizes the list to the row count; an empty table yields an empty list, not null.
          final List<ArchiveOpEntity> _result = new ArrayList<ArchiveOpEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ArchiveOpEntity _item;
            final String _tmpOpKey;
            _tmpOpKey = _cursor.getString(_cursorIndexOfOpKey);
            final String _tmpNumber;
            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpTeamCode;
            _tmpTeamCode = _cursor.getString(_cursorIndexOfTeamCode);
            final String _tmpTeamName;
            _tmpTeamName = _cursor.getString(_cursorIndexOfTeamName);
            final String _tmpUnitName;
            // The NULL check keeps an absent unit name as null, matching how it was bound on
            // write.
            if (_cursor.isNull(_cursorIndexOfUnitName)) {
              _tmpUnitName = null;
            } else {
              _tmpUnitName = _cursor.getString(_cursorIndexOfUnitName);
            }
            final long _tmpFirstTs;
            _tmpFirstTs = _cursor.getLong(_cursorIndexOfFirstTs);
            final long _tmpLastTs;
            _tmpLastTs = _cursor.getLong(_cursorIndexOfLastTs);
            final int _tmpPoints;
            _tmpPoints = _cursor.getInt(_cursorIndexOfPoints);
            final double _tmpDistanceM;
            _tmpDistanceM = _cursor.getDouble(_cursorIndexOfDistanceM);
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            _item = new ArchiveOpEntity(_tmpOpKey,_tmpNumber,_tmpName,_tmpTeamCode,_tmpTeamName,_tmpUnitName,_tmpFirstTs,_tmpLastTs,_tmpPoints,_tmpDistanceM,_tmpSource);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releasing the pooled query when the callable is garbage-collected is the only point at
      // which the Flow is certain not to query again.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object op(final String opKey,
      final Continuation<? super ArchiveOpEntity> $completion) {
    // `opKey` is the primary key, so at most one row matches and only the first is read.
    final String _sql = "SELECT * FROM archive_ops WHERE opKey = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, opKey);
    // The signal lets cancelling the calling coroutine abort the running query.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ArchiveOpEntity>() {
      @Override
      public ArchiveOpEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfOpKey = CursorUtil.getColumnIndexOrThrow(_cursor, "opKey");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfTeamCode = CursorUtil.getColumnIndexOrThrow(_cursor, "teamCode");
          final int _cursorIndexOfTeamName = CursorUtil.getColumnIndexOrThrow(_cursor, "teamName");
          final int _cursorIndexOfUnitName = CursorUtil.getColumnIndexOrThrow(_cursor, "unitName");
          final int _cursorIndexOfFirstTs = CursorUtil.getColumnIndexOrThrow(_cursor, "firstTs");
          final int _cursorIndexOfLastTs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTs");
          final int _cursorIndexOfPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "points");
          final int _cursorIndexOfDistanceM = CursorUtil.getColumnIndexOrThrow(_cursor, "distanceM");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final ArchiveOpEntity _result;
          // With no matching row, `moveToFirst` returns false and the method resolves to null
          // rather than throwing.
          if (_cursor.moveToFirst()) {
            final String _tmpOpKey;
            _tmpOpKey = _cursor.getString(_cursorIndexOfOpKey);
            final String _tmpNumber;
            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpTeamCode;
            _tmpTeamCode = _cursor.getString(_cursorIndexOfTeamCode);
            final String _tmpTeamName;
            _tmpTeamName = _cursor.getString(_cursorIndexOfTeamName);
            final String _tmpUnitName;
            if (_cursor.isNull(_cursorIndexOfUnitName)) {
              _tmpUnitName = null;
            } else {
              _tmpUnitName = _cursor.getString(_cursorIndexOfUnitName);
            }
            final long _tmpFirstTs;
            _tmpFirstTs = _cursor.getLong(_cursorIndexOfFirstTs);
            final long _tmpLastTs;
            _tmpLastTs = _cursor.getLong(_cursorIndexOfLastTs);
            final int _tmpPoints;
            _tmpPoints = _cursor.getInt(_cursorIndexOfPoints);
            final double _tmpDistanceM;
            _tmpDistanceM = _cursor.getDouble(_cursorIndexOfDistanceM);
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            _result = new ArchiveOpEntity(_tmpOpKey,_tmpNumber,_tmpName,_tmpTeamCode,_tmpTeamName,_tmpUnitName,_tmpFirstTs,_tmpLastTs,_tmpPoints,_tmpDistanceM,_tmpSource);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // A one-shot read releases its query right after use, unlike the Flow in `ops()`.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object points(final String opKey,
      final Continuation<? super List<ArchivePointEntity>> $completion) {
    // Points come back in ascending `ts` order, giving a chronological track; an unknown key
    // yields an empty list.
    final String _sql = "SELECT * FROM archive_points WHERE opKey = ? ORDER BY ts";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, opKey);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ArchivePointEntity>>() {
      @Override
      public List<ArchivePointEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfOpKey = CursorUtil.getColumnIndexOrThrow(_cursor, "opKey");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final List<ArchivePointEntity> _result = new ArrayList<ArchivePointEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ArchivePointEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpOpKey;
            _tmpOpKey = _cursor.getString(_cursorIndexOfOpKey);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            _item = new ArchivePointEntity(_tmpId,_tmpOpKey,_tmpTs,_tmpLat,_tmpLng);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object upsertOp(final ArchiveOpEntity op,
      final Continuation<? super Unit> $completion) {
    // Runs a single upsert inside its own transaction; insert-or-update on the primary key means
    // repeated calls with the same `opKey` leave one row.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __upsertionAdapterOfArchiveOpEntity.upsert(op);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Reports that none of these queries need type converters, since every column maps to a String,
   * long, int or double.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
