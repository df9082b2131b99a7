/*
 * Implements OutboxDao on Room. Writes run through CoroutinesRoom.execute and share the private
 * update helper; one-shot reads go through query or count, and both Flows re-run their query
 * whenever Room reports a change to the outbox table. A row is inserted as given and read by
 * pending oldest first. After that, setState marks it (1 for sent, with confirmedAt), or failed
 * bumps attempts and records the error while leaving it pending for the next batch.
 */
package pl.sybebex.sartrack.data.local;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;
import android.os.CancellationSignal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the outbox table: one row per queued server operation, keyed by clientId. State 0
 * is pending, 1 sent.
 */
public final class OutboxDao_Impl implements OutboxDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OutboxEntity> __insertionAdapterOfOutboxEntity;

  /**
   * These shared statements hold fixed SQL; acquire and release around each use let one compiled
   * statement be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearSentSos;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public OutboxDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOutboxEntity = new EntityInsertionAdapter<OutboxEntity>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a row whose key clashes with an existing one, so queuing the same
        // clientId twice keeps the first row with its state and attempts.
        return "INSERT OR IGNORE INTO `outbox` (`clientId`,`type`,`payload`,`createdAt`,`state`,`attempts`,`lastError`,`confirmedAt`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final OutboxEntity entity) {
        // The first six columns are bound with no null check; only lastError and confirmedAt below
        // may be NULL.
        statement.bindString(1, entity.getClientId());
        statement.bindString(2, entity.getType());
        statement.bindString(3, entity.getPayload());
        statement.bindLong(4, entity.getCreatedAt());
        statement.bindLong(5, entity.getState());
        statement.bindLong(6, entity.getAttempts());
        if (entity.getLastError() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getLastError());
        }
        if (entity.getConfirmedAt() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getConfirmedAt());
        }
      }
    };
    this.__preparedStmtOfClearSentSos = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only SOS rows already in state 1 are deleted; an SOS still pending stays, and lastSos
        // can still return it.
        final String _query = "DELETE FROM outbox WHERE type = 'sos' AND state = 1";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every row, pending ones included.
        final String _query = "DELETE FROM outbox";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final OutboxEntity entity, final Continuation<? super Unit> $completion) {
    // The insert sits between begin and end, so it commits only once setTransactionSuccessful is
    // reached; an exception ends the transaction rolled back.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfOutboxEntity.insert(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object pending(final List<String> types, final int limit,
      final Continuation<? super List<OutboxEntity>> $completion) {
    // Selects only state 0 rows of the given types, oldest createdAt first, at most limit. Two
    // types give "type IN (?,?) ... LIMIT ?" with three arguments.
    final StringBuilder _stringBuilder = new StringBuilder("SELECT * FROM outbox WHERE state = 0 AND type IN (");
    final int _inputSize = types.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY createdAt ASC LIMIT ?");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize + 1);
    int _argIndex = 1;
    for (String _item : types) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    // After the loop _argIndex equals types.size() + 1, so the limit fills the last placeholder.
    _statement.bindLong(_argIndex, limit);
    return query(_statement, $completion);
  }

  @Override
  public Object setState(final List<String> ids, final int state, final Long confirmedAt,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // state binds to 1 and confirmedAt to 2, so ids start at 3; two ids use arguments 3 and 4.
        final StringBuilder _stringBuilder = new StringBuilder("UPDATE outbox SET state = ?, confirmedAt = ? WHERE clientId IN (");
        StringUtil.appendPlaceholders(_stringBuilder, ids.size());
        _stringBuilder.append(")");
        final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
        _stmt.bindLong(1, state);
        // A null confirmedAt writes NULL, replacing any time stored earlier.
        if (confirmedAt == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindLong(2, confirmedAt);
        }
        int _argIndex = 3;
        for (String _item : ids) {
          _stmt.bindString(_argIndex, _item);
          _argIndex++;
        }
        return update(_stmt);
      }
    }, $completion);
  }

  @Override
  public Object failed(final List<String> ids, final String error,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // state is not touched, so a failed row stays at 0 and pending hands it out again.
        // attempts goes, for example, from 2 to 3, and lastError is overwritten, not appended.
        final StringBuilder _stringBuilder = new StringBuilder("UPDATE outbox SET attempts = attempts + 1, lastError = ? WHERE clientId IN (");
        StringUtil.appendPlaceholders(_stringBuilder, ids.size());
        _stringBuilder.append(")");
        final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
        _stmt.bindString(1, error);
        int _argIndex = 2;
        for (String _item : ids) {
          _stmt.bindString(_argIndex, _item);
          _argIndex++;
        }
        return update(_stmt);
      }
    }, $completion);
  }

  @Override
  public Object byIds(final List<String> ids,
      final Continuation<? super List<OutboxEntity>> $completion) {
    // Rows come back in createdAt order, not in the order of ids; ids with no row are skipped, and
    // a repeated id yields its row once.
    final StringBuilder _stringBuilder = new StringBuilder("SELECT * FROM outbox WHERE clientId IN (");
    StringUtil.appendPlaceholders(_stringBuilder, ids.size());
    _stringBuilder.append(") ORDER BY createdAt ASC");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), ids.size());
    int _argIndex = 1;
    for (String _item : ids) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    return query(_statement, $completion);
  }

  @Override
  public Flow<Integer> pendingCount() {
    // Counts every row whose state is not 1, so any value other than sent counts, not only 0;
    // pendingCountNow uses the same condition.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM outbox WHERE state <> 1", 0);
    // false means the query is not run inside a transaction; naming the outbox table makes Room
    // re-run the Callable after each change to it.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"outbox"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        return count(_statement);
      }

      // The statement serves every emission, so it cannot be released in call; it is released only
      // when the Callable is finalized.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object pendingCountNow(final Continuation<? super Integer> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM outbox WHERE state <> 1", 0);
    return CoroutinesRoom.execute(__db, false, new CancellationSignal(), new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        try {
          return count(_statement);
        } finally {
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<OutboxEntity> lastSos() {
    // Picks the newest SOS by createdAt in any state, so a sent SOS keeps showing until
    // clearSentSos deletes it or a newer one is queued.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM outbox WHERE type = 'sos' ORDER BY createdAt DESC LIMIT 1", 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"outbox"}, new Callable<OutboxEntity>() {
      @Override
      public OutboxEntity call() throws Exception {
        final List<OutboxEntity> _rows = rows(_statement);
        // With no SOS row the flow emits null rather than skipping.
        return _rows.isEmpty() ? null : _rows.get(0);
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object clearSentSos(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // acquire hands out the shared compiled statement and release returns it; a caller
        // arriving while it is in use gets a fresh one, so no two callers bind the same instance
        // at once.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearSentSos.acquire();
        try {
          return update(_stmt);
        } finally {
          __preparedStmtOfClearSentSos.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object clear(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        try {
          return update(_stmt);
        } finally {
          __preparedStmtOfClear.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Runs one UPDATE or DELETE between beginTransaction and endTransaction and commits only if
   * executeUpdateDelete did not throw; the affected row count is discarded.
   */
  private Unit update(final SupportSQLiteStatement _stmt) {
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return Unit.INSTANCE;
    } finally {
      __db.endTransaction();
    }
  }

  private Object query(final RoomSQLiteQuery _statement,
      final Continuation<? super List<OutboxEntity>> $completion) {
    // The CancellationSignal lets a cancelled coroutine abort the query. The statement is released
    // after its one read, so this helper suits only one-shot queries.
    return CoroutinesRoom.execute(__db, false, new CancellationSignal(), new Callable<List<OutboxEntity>>() {
      @Override
      public List<OutboxEntity> call() throws Exception {
        try {
          return rows(_statement);
        } finally {
          _statement.release();
        }
      }
    }, $completion);
  }

  private int count(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // A result with no row reads as 0.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
    }
  }

  private List<OutboxEntity> rows(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, so SELECT * may list the columns in any
      // order; a missing column throws.
      final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
      final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "lastError");
      final int _cursorIndexOfConfirmedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmedAt");
      final List<OutboxEntity> _result = new ArrayList<OutboxEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Arguments follow the OutboxEntity constructor order. The two nullable columns are
        // checked with isNull, because getLong on NULL gives 0 and would lose the difference.
        _result.add(new OutboxEntity(
            _cursor.getString(_cursorIndexOfClientId),
            _cursor.getString(_cursorIndexOfType),
            _cursor.getString(_cursorIndexOfPayload),
            _cursor.getLong(_cursorIndexOfCreatedAt),
            _cursor.getInt(_cursorIndexOfState),
            _cursor.getInt(_cursorIndexOfAttempts),
            _cursor.isNull(_cursorIndexOfLastError) ? null : _cursor.getString(_cursorIndexOfLastError),
            _cursor.isNull(_cursorIndexOfConfirmedAt) ? null : _cursor.getLong(_cursorIndexOfConfirmedAt)));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Empty because every column maps directly to a string, int or long.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
