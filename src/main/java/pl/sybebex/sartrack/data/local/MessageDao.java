package pl.sybebex.sartrack.data.local;

import I2.Unit;

import M2.Continuation;

import h3.Flow;

import java.util.List;

/**
 * Data access for stored messages. Members that take a Continuation are suspending calls, while
 * the Flow members stream their results.
 */
public interface MessageDao {

    Flow all();

    Object byClientId(String clientId, Continuation<? super MessageEntity> cont);

    Object upsert(MessageEntity m, Continuation<? super Unit> cont);

    Object markAllRead(Continuation<? super Unit> cont);

    Flow unreadCount();

    Object unreadServerIds(Continuation<? super List<Long>> cont);

    Object unackedRequiredCount(Continuation<? super Integer> cont);

    Object clear(Continuation<? super Unit> cont);
}
