/*
 * Declares message storage looked up by clientId. unreadCount is the flow UnreadCountLoader turns
 * into the messages button label, while markAllRead, unreadServerIds and unackedRequiredCount are
 * one-shot suspend calls.
 */
package pl.sybebex.sartrack.data.local;

import kotlinx.coroutines.flow.Flow;

/**
 * Data access for stored messages. Members that take a Continuation are suspending calls, while
 * the Flow members stream their results.
 */
public interface MessageDao {

    fun all(): Flow<List<MessageEntity>>

    suspend fun byClientId(clientId: String): MessageEntity?

    suspend fun upsert(message: MessageEntity)

    suspend fun markAllRead()

    fun unreadCount(): Flow<Int>

    suspend fun unreadServerIds(): List<Long>

    suspend fun unackedRequiredCount(): Int

    suspend fun clear()
}
