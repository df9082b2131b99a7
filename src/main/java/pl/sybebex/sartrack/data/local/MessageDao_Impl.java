/*
 * Stores and reads chat messages in an SQLite table named messages through the Room library,
 * implementing MessageDao over one RoomDatabase. Writes (upsert, clear, markAllRead) run as
 * suspend calls, each inside its own transaction. Reads either run once as suspend calls
 * (byClientId, unackedRequiredCount, unreadServerIds) or return Flows that re-run their query
 * whenever the messages table changes. Every row is turned into a MessageEntity by looking up
 * columns by name. Booleans are stored as 0/1 integers and serverId as a nullable integer. The
 * shared statements and the upsertion adapter are built once in the constructor and reused by
 * every call.
 */
package pl.sybebex.sartrack.data.local;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import kotlinx.coroutines.flow.Flow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.util.CursorUtil;

import androidx.room.util.DBUtil;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDao_Impl implements MessageDao {
  // The database that every statement, cursor and transaction in this class goes through; the
  // shared statements below are also compiled against it.
  private final RoomDatabase __db;

  // Room's upsertion adapter tries the INSERT first and, when that hits a unique-constraint
  // conflict, runs the UPDATE keyed by clientId instead. One call therefore either adds a new row
  // or overwrites the row with the same clientId.
  private final EntityUpsertionAdapter<MessageEntity> __upsertionAdapterOfMessageEntity;

  // Compiled once and reused across calls; every acquire() must be matched by a release() so that
  // later calls can reuse the statement.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  // Shared the same way as the clear statement, with the same acquire/release pairing.
  private final SharedSQLiteStatement __preparedStmtOfMarkAllRead;

  public MessageDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM messages";
        return _query;
      }
    };
    this.__preparedStmtOfMarkAllRead = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Only incoming rows (own = 0) are flipped to read; the read flag of the user's own
        // messages is left as it was.
        final String _query = "UPDATE messages SET read = 1 WHERE own = 0";
        return _query;
      }
    };
    this.__upsertionAdapterOfMessageEntity = new EntityUpsertionAdapter<MessageEntity>(new EntityInsertionAdapter<MessageEntity>(__db) {
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final MessageEntity entity) {
        // Bind positions 1 to 10 follow the column order of the INSERT text below, so reordering
        // those columns requires reordering these binds to match.
        statement.bindString(1, entity.getClientId());
        // A null serverId is stored as SQL NULL rather than 0. This keeps such rows out of
        // unreadServerIds, which filters on serverId IS NOT NULL.
        if (entity.getServerId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getServerId());
        }
        statement.bindString(3, entity.getBody());
        statement.bindString(4, entity.getSender());
        // SQLite has no boolean type, so flags are written as 1 or 0; the readers below treat any
        // nonzero value as true.
        final int _tmp = entity.getOwn() ? 1 : 0;
        statement.bindLong(5, _tmp);
        statement.bindString(6, entity.getPriority());
        final int _tmp_1 = entity.getRequiresAck() ? 1 : 0;
        statement.bindLong(7, _tmp_1);
        statement.bindLong(8, entity.getSentAt());
        final int _tmp_2 = entity.getDelivered() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        final int _tmp_3 = entity.getRead() ? 1 : 0;
        statement.bindLong(10, _tmp_3);
      }

      @Override
      @NonNull
      public String createQuery() {
        final String _query = "INSERT INTO `messages` (`clientId`,`serverId`,`body`,`sender`,`own`,`priority`,`requiresAck`,`sentAt`,`delivered`,`read`) VALUES (?,?,?,?,?,?,?,?,?,?)";
        return _query;
      }
    }, new EntityDeletionOrUpdateAdapter<MessageEntity>(__db) {
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final MessageEntity entity) {
        // Binds the same ten values in the same order as the insert path, so both halves of the
        // upsert write identical column values.
        statement.bindString(1, entity.getClientId());
        if (entity.getServerId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getServerId());
        }
        statement.bindString(3, entity.getBody());
        statement.bindString(4, entity.getSender());
        final int _tmp = entity.getOwn() ? 1 : 0;
        statement.bindLong(5, _tmp);
        statement.bindString(6, entity.getPriority());
        final int _tmp_1 = entity.getRequiresAck() ? 1 : 0;
        statement.bindLong(7, _tmp_1);
        statement.bindLong(8, entity.getSentAt());
        final int _tmp_2 = entity.getDelivered() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        final int _tmp_3 = entity.getRead() ? 1 : 0;
        statement.bindLong(10, _tmp_3);
        // The eleventh argument fills WHERE clientId = ?, so the update targets the row whose
        // clientId conflicted on insert. clientId itself is rewritten with its unchanged value.
        statement.bindString(11, entity.getClientId());
      }

      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE `messages` SET `clientId` = ?,`serverId` = ?,`body` = ?,`sender` = ?,`own` = ?,`priority` = ?,`requiresAck` = ?,`sentAt` = ?,`delivered` = ?,`read` = ? WHERE `clientId` = ?";
        return _query;
      }
    });
  }

  @Override
  @NonNull
  public Flow<List<MessageEntity>> all() {
    // Rows come back in ascending sentAt order; rows with equal sentAt have no guaranteed relative
    // order.
    final String _sql = "SELECT * FROM messages ORDER BY sentAt";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Listing "messages" as the observed table makes Room re-run call() and emit a fresh list
    // after any write to that table, including upsert, clear and markAllRead.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"messages"}, new Callable<List<MessageEntity>>() {
      @Override
      @NonNull
      public List<MessageEntity> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are resolved by name, so the SELECT * column order does not matter. A missing
          // column throws instead of reading the wrong field.
          final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientId");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
          final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
          final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "sender");
          final int _cursorIndexOfOwn = CursorUtil.getColumnIndexOrThrow(_cursor, "own");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfRequiresAck = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresAck");
          final int _cursorIndexOfSentAt = CursorUtil.getColumnIndexOrThrow(_cursor, "sentAt");
          final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
          final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
          // The list is presized to the row count, because every row yields exactly one entity.
          final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MessageEntity _item;
            final String _tmpClientId;
            _tmpClientId = _cursor.getString(_cursorIndexOfClientId);
            final Long _tmpServerId;
            // The isNull check is needed because Cursor.getLong on a NULL column returns 0, which
            // could not be told apart from a real serverId of 0.
            if (_cursor.isNull(_cursorIndexOfServerId)) {
              _tmpServerId = null;
            } else {
              _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
            }
            final String _tmpBody;
            _tmpBody = _cursor.getString(_cursorIndexOfBody);
            final String _tmpSender;
            _tmpSender = _cursor.getString(_cursorIndexOfSender);
            final boolean _tmpOwn;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfOwn);
            // Any nonzero stored value counts as true; for example, a stored 2 still reads as own
            // = true.
            _tmpOwn = _tmp != 0;
            final String _tmpPriority;
            _tmpPriority = _cursor.getString(_cursorIndexOfPriority);
            final boolean _tmpRequiresAck;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfRequiresAck);
            _tmpRequiresAck = _tmp_1 != 0;
            final long _tmpSentAt;
            _tmpSentAt = _cursor.getLong(_cursorIndexOfSentAt);
            final boolean _tmpDelivered;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfDelivered);
            _tmpDelivered = _tmp_2 != 0;
            final boolean _tmpRead;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfRead);
            _tmpRead = _tmp_3 != 0;
            _item = new MessageEntity(_tmpClientId,_tmpServerId,_tmpBody,_tmpSender,_tmpOwn,_tmpPriority,_tmpRequiresAck,_tmpSentAt,_tmpDelivered,_tmpRead);
            _result.add(_item);
          }
          // An empty table yields an empty list, never null.
          return _result;
        } finally {
          // Only the cursor is closed per emission. The bound statement stays alive because the
          // flow reuses it on every re-run.
          _cursor.close();
        }
      }

      // The query stays bound for the flow's lifetime and is released when this callable is collected.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  @Nullable
  public Object byClientId(@NonNull final String clientId,
      @NonNull final Continuation<? super MessageEntity> $completion) {
    final String _sql = "SELECT * FROM messages WHERE clientId = ?";
    // The statement is acquired with one argument slot, which the clientId fills before the query
    // runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, clientId);
    // The signal is passed to Room so that cancelling the calling coroutine can abort a query that
    // is still running.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<MessageEntity>() {
      @Override
      @Nullable
      public MessageEntity call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientId");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
          final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
          final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "sender");
          final int _cursorIndexOfOwn = CursorUtil.getColumnIndexOrThrow(_cursor, "own");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfRequiresAck = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresAck");
          final int _cursorIndexOfSentAt = CursorUtil.getColumnIndexOrThrow(_cursor, "sentAt");
          final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
          final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
          final MessageEntity _result;
          // Only the first row is read. If several rows shared a clientId the rest would be
          // ignored, and if none match the method returns null.
          if (_cursor.moveToFirst()) {
            final String _tmpClientId;
            _tmpClientId = _cursor.getString(_cursorIndexOfClientId);
            final Long _tmpServerId;
            if (_cursor.isNull(_cursorIndexOfServerId)) {
              _tmpServerId = null;
            } else {
              _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
            }
            final String _tmpBody;
            _tmpBody = _cursor.getString(_cursorIndexOfBody);
            final String _tmpSender;
            _tmpSender = _cursor.getString(_cursorIndexOfSender);
            final boolean _tmpOwn;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfOwn);
            _tmpOwn = _tmp != 0;
            final String _tmpPriority;
            _tmpPriority = _cursor.getString(_cursorIndexOfPriority);
            final boolean _tmpRequiresAck;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfRequiresAck);
            _tmpRequiresAck = _tmp_1 != 0;
            final long _tmpSentAt;
            _tmpSentAt = _cursor.getLong(_cursorIndexOfSentAt);
            final boolean _tmpDelivered;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfDelivered);
            _tmpDelivered = _tmp_2 != 0;
            final boolean _tmpRead;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfRead);
            _tmpRead = _tmp_3 != 0;
            _result = new MessageEntity(_tmpClientId,_tmpServerId,_tmpBody,_tmpSender,_tmpOwn,_tmpPriority,_tmpRequiresAck,_tmpSentAt,_tmpDelivered,_tmpRead);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // This is a one-shot query, so the statement is released here together with the cursor,
          // unlike the Flow queries that keep theirs.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  @Nullable
  public Object upsert(@NonNull final MessageEntity message,
      @NonNull final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() {
        // Running the upsert in a transaction makes the insert attempt and any fallback update
        // commit or roll back together.
        __db.beginTransaction();
        try {
          __upsertionAdapterOfMessageEntity.upsert(message);
          // Marking success before endTransaction commits the change. If upsert throws, this line
          // is skipped and endTransaction rolls back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  @Nullable
  public Object clear(@NonNull final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() {
        // The statement is acquired outside the transaction and released in the outer finally, so
        // it goes back to the pool even if beginTransaction or the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        try {
          __db.beginTransaction();
          try {
            // This removes every row, including the user's own messages, with no filter.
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
    }, $completion);
  }

  @Override
  @Nullable
  public Object markAllRead(@NonNull final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() {
        // The same acquire, transaction and release nesting as clear, so a failed update still
        // returns the statement and rolls back.
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllRead.acquire();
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
          __preparedStmtOfMarkAllRead.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  @Nullable
  public Object unackedRequiredCount(
      @NonNull final Continuation<? super Integer> $completion) {
    // Counts incoming messages that are still unread and have requiresAck set. Own messages never
    // count, whatever their flags.
    final String _sql = "SELECT COUNT(*) FROM messages WHERE own = 0 AND read = 0 AND requiresAck = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // The result is computed once per call and does not track later changes; unreadCount is the
    // live counterpart.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            // COUNT(*) always returns exactly one row, so the 0 fallback only covers an empty
            // cursor, e.g. 3 matching rows gives 3.
            _result = _cursor.getInt(0);
          } else {
            _result = 0;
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
  @NonNull
  public Flow<Integer> unreadCount() {
    final String _sql = "SELECT COUNT(*) FROM messages WHERE own = 0 AND read = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This is the observable form of the unread count. It re-emits after every write to messages,
    // even when the count is unchanged.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"messages"}, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            _result = _cursor.getInt(0);
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query stays bound for the flow's lifetime and is released when this callable is collected.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  @Nullable
  public Object unreadServerIds(@NonNull final Continuation<? super List<Long>> $completion) {
    // Rows whose serverId is NULL are excluded in SQL, so getLong(0) below never meets a NULL and
    // never produces a spurious 0.
    final String _sql = "SELECT serverId FROM messages WHERE own = 0 AND read = 0 AND serverId IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Long>>() {
      @Override
      @NonNull
      public List<Long> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each returned row contributes one id in cursor order; no ORDER BY is given, so the
          // order is unspecified.
          final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Long _item;
            _item = _cursor.getLong(0);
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

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // The list is empty because every column maps directly to a String, long or integer flag
    // without any type converter.
    return Collections.emptyList();
  }
}
