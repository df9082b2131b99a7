/*
 * Holds the suspended state of SyncManager.fetchMessages while it walks a list of messages. The
 * iterator, the current DTO and entity, and the total, saved and pending counters survive each
 * suspension point. bundle is a shared mutable ObjectRef box, and invokeSuspend resumes the loop
 * by re-entering fetchMessages.
 */
package app.sync;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import pl.sybebex.sartrack.data.local.MessageEntity;
import pl.sybebex.sartrack.data.remote.MessageDto;

import runtime.ObjectRef;

public final class MessageSyncContinuation extends coroutines.ContinuationBase {
    public MessageDto messageDto;
    public long id;
    public MessageEntity messageEntity;
    public Serializable serializable;
    public ObjectRef bundle;
    public int total;
    public int saved;
    public Iterator iterator;
    public int pending;
    public SyncManager stateMachine;
    public List messages;
    public int label;
    public Object result;
    public final SyncManager owner;

    public MessageSyncContinuation(SyncManager syncManager, coroutines.ContinuationBase openScreen) {
        super(openScreen);
        this.owner = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label and keeps its low bits, once the resumed value has been
        // stored in result.
        this.label |= Integer.MIN_VALUE;
        return owner.fetchMessages(null, this);
    }
}
