/*
 * Stores GPS points in the SQLite table gps_points through Room and reads them back as
 * GpsPointEntity objects, each operation being a suspend call that takes a Continuation, except
 * pendingCount, which returns a Flow. Writes run through CoroutinesRoom.execute with the
 * transaction flag true, inside an explicit begin, mark-successful, end sequence. Reads run with
 * the flag false and a CancellationSignal. Three fixed statements are built once in the
 * constructor and shared by acquire and release. The queries outline a row's path: insert,
 * optional binding to an operation while operationId is 0, retrieval by pending while state is 0,
 * update through setState, and deletion by purgeSynced once state is nonzero and deviceTs is older
 * than a cutoff.
 */
package pl.sybebex.sartrack.data.local;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import kotlinx.coroutines.flow.Flow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.util.StringUtil;

import androidx.room.util.CursorUtil;

import androidx.room.util.DBUtil;

public final class GpsDao_Impl implements GpsDao {
  /**
   * Every statement, query and transaction in this class runs against this database, and each
   * helper built in the constructor is tied to it.
   */
  private final RoomDatabase __db;

  /**
   * Turns one GpsPointEntity into one execution of the INSERT below, binding all twelve columns on
   * each insert.
   */
  private final EntityInsertionAdapter<GpsPointEntity> __insertionAdapterOfGpsPointEntity;

  /**
   * Reusable statement for clear: each call acquires it and must release it in a finally block, so
   * that a later call can get it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  /**
   * Shared like the clear statement, but carries one placeholder, which is rebound on every
   * assignOperation call before it executes.
   */
  private final SharedSQLiteStatement __preparedStmtOfAssignOperation;

  /**
   * Shared statement for purgeSynced, whose single placeholder receives the beforeTs cutoff on
   * each call.
   */
  private final SharedSQLiteStatement __preparedStmtOfPurgeSynced;

  public GpsDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGpsPointEntity = new EntityInsertionAdapter<GpsPointEntity>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes SQLite skip a row that breaks a uniqueness constraint, without raising
        // an error, so inserting a point that is already stored leaves the existing row untouched,
        // including its state column.
        return "INSERT OR IGNORE INTO `gps_points` (`pointId`,`operationId`,`lat`,`lng`,`accuracy`,`speed`,`bearing`,`altitude`,`deviceTs`,`battery`,`networkState`,`state`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final GpsPointEntity entity) {
        // Placeholders are numbered from 1 in the column order of the INSERT above, so adding or
        // reordering a column means changing the query and these indices together.
        statement.bindString(1, entity.getPointId());
        statement.bindLong(2, entity.getOperationId());
        statement.bindDouble(3, entity.getLat());
        statement.bindDouble(4, entity.getLng());
        // Nullable fields are boxed in the entity. A null binds SQL NULL, and otherwise the value
        // is unboxed, so a point with no speed stores NULL in column 6 rather than 0.
        if (entity.getAccuracy() == null) {
          statement.bindNull(5);
        } else {
          // A Float accuracy is widened to double for binding. The read paths use getFloat for
          // this column, so the value comes back at float precision.
          statement.bindDouble(5, entity.getAccuracy());
        }
        if (entity.getSpeed() == null) {
          statement.bindNull(6);
        } else {
          statement.bindDouble(6, entity.getSpeed());
        }
        if (entity.getBearing() == null) {
          statement.bindNull(7);
        } else {
          statement.bindDouble(7, entity.getBearing());
        }
        if (entity.getAltitude() == null) {
          statement.bindNull(8);
        } else {
          statement.bindDouble(8, entity.getAltitude());
        }
        // deviceTs is a non-null long and is what the ordering, the range filter in track and the
        // purge cutoff all compare against.
        statement.bindLong(9, entity.getDeviceTs());
        if (entity.getBattery() == null) {
          statement.bindNull(10);
        } else {
          // battery is an Integer bound as a long, and the readers narrow it back with getInt.
          statement.bindLong(10, entity.getBattery());
        }
        if (entity.getNetworkState() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getNetworkState());
        }
        // state is stored exactly as the caller set it. Only rows holding 0 are returned by
        // pending and counted by the two count queries.
        statement.bindLong(12, entity.getState());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every row, whatever its operationId or state, including points that pending
        // would still return.
        final String _query = "DELETE FROM gps_points";
        return _query;
      }
    };
    this.__preparedStmtOfAssignOperation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows still carrying operationId 0 are moved to operationId. Points already tied to an
        // operation keep it, so a second call with another operationId changes only points inserted since
        // the first.
        final String _query = "UPDATE gps_points SET operationId = ? WHERE operationId = 0";
        return _query;
      }
    };
    this.__preparedStmtOfPurgeSynced = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows in state 0 are the ones pending returns, so they are never deleted however old they
        // are. The time bound is strict: with beforeTs = 1000, a point at 999 is deleted and one at
        // 1000 is kept.
        final String _query = "DELETE FROM gps_points WHERE state != 0 AND deviceTs < ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final GpsPointEntity point, final Continuation<? super Unit> arg1) {
    // The true flag runs the work as a write transaction on Room's executor. The returned Object
    // is the suspend result that the coroutine machinery hands back.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Because of the explicit transaction, a throw from the adapter reaches endTransaction
        // without setTransactionSuccessful, so nothing is committed. An ignored conflict does not
        // throw, so it commits normally with no row added.
        __db.beginTransaction();
        try {
          __insertionAdapterOfGpsPointEntity.insert(point);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, arg1);
  }

  @Override
  public Object clear(final Continuation<? super Unit> arg0) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the outer try, and the outer finally releases it even
        // when the delete or the transaction throws. Without the release, the shared statement
        // would stay checked out.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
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
          __preparedStmtOfClear.release(_stmt);
        }
      }
    }, arg0);
  }

  @Override
  public Object assignOperation(final long operationId, final Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfAssignOperation.acquire();
        int _argIndex = 1;
        // The single placeholder is bound before the transaction opens. A shared statement keeps
        // its bindings until the next acquire rebinds them.
        _stmt.bindLong(_argIndex, operationId);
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
          __preparedStmtOfAssignOperation.release(_stmt);
        }
      }
    }, arg1);
  }

  @Override
  public Object track(final long operationId, final long fromTs,
      final Continuation<? super List<GpsPointEntity>> arg2) {
    final String _sql = "SELECT * FROM gps_points WHERE operationId = ? AND deviceTs >= ? ORDER BY deviceTs";
    // The pooled query is acquired with room for two arguments and is released in the finally
    // below, once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, operationId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, fromTs);
    // The signal lets the query be cancelled if the calling coroutine is cancelled while the read
    // is running.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GpsPointEntity>>() {
      @Override
      public List<GpsPointEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
          // throws if a column is missing, so a changed schema fails here and not partway through
          // the rows.
          final int _cursorIndexOfPointId = CursorUtil.getColumnIndexOrThrow(_cursor, "pointId");
          final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
          final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
          final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
          final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
          final int _cursorIndexOfDeviceTs = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceTs");
          final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
          final int _cursorIndexOfNetworkState = CursorUtil.getColumnIndexOrThrow(_cursor, "networkState");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          // The list is presized from the cursor's row count, and the loop appends rows in the
          // deviceTs order that the query imposed.
          final List<GpsPointEntity> _result = new ArrayList<GpsPointEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final GpsPointEntity _item;
            final String _tmpPointId;
            _tmpPointId = _cursor.getString(_cursorIndexOfPointId);
            final long _tmpOperationId;
            _tmpOperationId = _cursor.getLong(_cursorIndexOfOperationId);
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            final Float _tmpAccuracy;
            // Each nullable column is tested with isNull before it is read, so a stored NULL comes
            // back as null and not as a zero from the typed getter.
            if (_cursor.isNull(_cursorIndexOfAccuracy)) {
              _tmpAccuracy = null;
            } else {
              _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
            }
            final Float _tmpSpeed;
            if (_cursor.isNull(_cursorIndexOfSpeed)) {
              _tmpSpeed = null;
            } else {
              _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
            }
            final Float _tmpBearing;
            if (_cursor.isNull(_cursorIndexOfBearing)) {
              _tmpBearing = null;
            } else {
              _tmpBearing = _cursor.getFloat(_cursorIndexOfBearing);
            }
            final Double _tmpAltitude;
            if (_cursor.isNull(_cursorIndexOfAltitude)) {
              _tmpAltitude = null;
            } else {
              _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
            }
            final long _tmpDeviceTs;
            _tmpDeviceTs = _cursor.getLong(_cursorIndexOfDeviceTs);
            final Integer _tmpBattery;
            if (_cursor.isNull(_cursorIndexOfBattery)) {
              _tmpBattery = null;
            } else {
              _tmpBattery = _cursor.getInt(_cursorIndexOfBattery);
            }
            final String _tmpNetworkState;
            if (_cursor.isNull(_cursorIndexOfNetworkState)) {
              _tmpNetworkState = null;
            } else {
              _tmpNetworkState = _cursor.getString(_cursorIndexOfNetworkState);
            }
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            // Arguments are passed by position, so this order must match the GpsPointEntity
            // constructor exactly.
            _item = new GpsPointEntity(_tmpPointId,_tmpOperationId,_tmpLat,_tmpLng,_tmpAccuracy,_tmpSpeed,_tmpBearing,_tmpAltitude,_tmpDeviceTs,_tmpBattery,_tmpNetworkState,_tmpState);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the query is released back to Room's pool, and both steps
          // run even if the mapping throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, arg2);
  }

  @Override
  public Object pending(final int limit, final Continuation<? super List<GpsPointEntity>> arg1) {
    final String _sql = "SELECT * FROM gps_points WHERE state = 0 ORDER BY deviceTs LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int limit is bound as a long because SQLite placeholders take integer values as 64-bit.
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GpsPointEntity>>() {
      @Override
      public List<GpsPointEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPointId = CursorUtil.getColumnIndexOrThrow(_cursor, "pointId");
          final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
          final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
          final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
          final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
          final int _cursorIndexOfDeviceTs = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceTs");
          final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
          final int _cursorIndexOfNetworkState = CursorUtil.getColumnIndexOrThrow(_cursor, "networkState");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final List<GpsPointEntity> _result = new ArrayList<GpsPointEntity>(_cursor.getCount());
          // Mapping is identical to track: the same column lookups, the same null checks and the
          // same constructor order.
          while(_cursor.moveToNext()) {
            final GpsPointEntity _item;
            final String _tmpPointId;
            _tmpPointId = _cursor.getString(_cursorIndexOfPointId);
            final long _tmpOperationId;
            _tmpOperationId = _cursor.getLong(_cursorIndexOfOperationId);
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            final Float _tmpAccuracy;
            if (_cursor.isNull(_cursorIndexOfAccuracy)) {
              _tmpAccuracy = null;
            } else {
              _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
            }
            final Float _tmpSpeed;
            if (_cursor.isNull(_cursorIndexOfSpeed)) {
              _tmpSpeed = null;
            } else {
              _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
            }
            final Float _tmpBearing;
            if (_cursor.isNull(_cursorIndexOfBearing)) {
              _tmpBearing = null;
            } else {
              _tmpBearing = _cursor.getFloat(_cursorIndexOfBearing);
            }
            final Double _tmpAltitude;
            if (_cursor.isNull(_cursorIndexOfAltitude)) {
              _tmpAltitude = null;
            } else {
              _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
            }
            final long _tmpDeviceTs;
            _tmpDeviceTs = _cursor.getLong(_cursorIndexOfDeviceTs);
            final Integer _tmpBattery;
            if (_cursor.isNull(_cursorIndexOfBattery)) {
              _tmpBattery = null;
            } else {
              _tmpBattery = _cursor.getInt(_cursorIndexOfBattery);
            }
            final String _tmpNetworkState;
            if (_cursor.isNull(_cursorIndexOfNetworkState)) {
              _tmpNetworkState = null;
            } else {
              _tmpNetworkState = _cursor.getString(_cursorIndexOfNetworkState);
            }
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            _item = new GpsPointEntity(_tmpPointId,_tmpOperationId,_tmpLat,_tmpLng,_tmpAccuracy,_tmpSpeed,_tmpBearing,_tmpAltitude,_tmpDeviceTs,_tmpBattery,_tmpNetworkState,_tmpState);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg1);
  }

  @Override
  public Object byIds(final List<String> ids, final Continuation<? super List<GpsPointEntity>> arg1) {
    final StringBuilder _stringBuilder = new StringBuilder("SELECT * FROM gps_points WHERE pointId IN (");
    final int _inputSize = ids.size();
    // One placeholder is appended per id. For three ids the SQL ends in IN (?,?,?), and _argCount
    // is 3.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids are bound in list order to placeholders 1 through n, and this count must equal the
    // number of placeholders appended above.
    for (String _item : ids) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GpsPointEntity>>() {
      @Override
      public List<GpsPointEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPointId = CursorUtil.getColumnIndexOrThrow(_cursor, "pointId");
          final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
          final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
          final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
          final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
          final int _cursorIndexOfDeviceTs = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceTs");
          final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
          final int _cursorIndexOfNetworkState = CursorUtil.getColumnIndexOrThrow(_cursor, "networkState");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final List<GpsPointEntity> _result = new ArrayList<GpsPointEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            // The row variable is named _item_1 because _item is already the loop variable over
            // ids in the enclosing method.
            final GpsPointEntity _item_1;
            final String _tmpPointId;
            _tmpPointId = _cursor.getString(_cursorIndexOfPointId);
            final long _tmpOperationId;
            _tmpOperationId = _cursor.getLong(_cursorIndexOfOperationId);
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            final Float _tmpAccuracy;
            if (_cursor.isNull(_cursorIndexOfAccuracy)) {
              _tmpAccuracy = null;
            } else {
              _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
            }
            final Float _tmpSpeed;
            if (_cursor.isNull(_cursorIndexOfSpeed)) {
              _tmpSpeed = null;
            } else {
              _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
            }
            final Float _tmpBearing;
            if (_cursor.isNull(_cursorIndexOfBearing)) {
              _tmpBearing = null;
            } else {
              _tmpBearing = _cursor.getFloat(_cursorIndexOfBearing);
            }
            final Double _tmpAltitude;
            if (_cursor.isNull(_cursorIndexOfAltitude)) {
              _tmpAltitude = null;
            } else {
              _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
            }
            final long _tmpDeviceTs;
            _tmpDeviceTs = _cursor.getLong(_cursorIndexOfDeviceTs);
            final Integer _tmpBattery;
            if (_cursor.isNull(_cursorIndexOfBattery)) {
              _tmpBattery = null;
            } else {
              _tmpBattery = _cursor.getInt(_cursorIndexOfBattery);
            }
            final String _tmpNetworkState;
            if (_cursor.isNull(_cursorIndexOfNetworkState)) {
              _tmpNetworkState = null;
            } else {
              _tmpNetworkState = _cursor.getString(_cursorIndexOfNetworkState);
            }
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            _item_1 = new GpsPointEntity(_tmpPointId,_tmpOperationId,_tmpLat,_tmpLng,_tmpAccuracy,_tmpSpeed,_tmpBearing,_tmpAltitude,_tmpDeviceTs,_tmpBattery,_tmpNetworkState,_tmpState);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg1);
  }

  @Override
  public Object setState(final List<String> ids, final int state,
      final Continuation<? super Unit> arg2) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The SQL is built inside the callable and compiled fresh on each call, because the number
        // of placeholders depends on ids.size(), so no shared statement fits.
        StringBuilder _stringBuilder = new StringBuilder("UPDATE gps_points SET state = ? WHERE pointId IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // state takes placeholder 1 and the ids start at 2. For ids [a, b] and state 1, index 1
        // gets 1, index 2 gets a and index 3 gets b.
        _stmt.bindLong(_argIndex, state);
        _argIndex = 2;
        for (String _item : ids) {
          _stmt.bindString(_argIndex, _item);
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, arg2);
  }

  @Override
  public Object purgeSynced(final long beforeTs, final Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfPurgeSynced.acquire();
        int _argIndex = 1;
        // The cutoff is bound before the transaction opens, and the statement is released in the
        // outer finally, as in clear and assignOperation.
        _stmt.bindLong(_argIndex, beforeTs);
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
          __preparedStmtOfPurgeSynced.release(_stmt);
        }
      }
    }, arg1);
  }

  @Override
  public Flow pendingCount() {
    final String _sql = "SELECT COUNT(*) FROM gps_points WHERE state = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table-name array decides which writes trigger a new emission. A query that read another
    // table would need that table listed here.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"gps_points"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) returns one row even on an empty table, so this branch yields 0 there. The
          // else branch is only a fallback.
          if(_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query is reused on every emission, so it is released only with the callable.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object pendingCountNow(final Continuation<? super Integer> arg0) {
    final String _sql = "SELECT COUNT(*) FROM gps_points WHERE state = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg0);
  }

  public static List<Class<?>> getRequiredConverters() {
    // Every column maps to a primitive, a boxed primitive or a String, so no type converters are
    // needed and the list is empty.
    return Collections.emptyList();
  }
}
