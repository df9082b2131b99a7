/*
 * Holds the suspended state of SyncManager.uploadPhotos: the iterator over outbox entries, the
 * entry being handled and the SarApi in use. invokeSuspend resumes the upload by re-entering
 * uploadPhotos with this object.
 */
package app.sync;

import java.util.Iterator;

import pl.sybebex.sartrack.data.local.OutboxEntity;
import pl.sybebex.sartrack.data.remote.SarApi;

public final class OutboxSyncContinuation extends coroutines.ContinuationBase {
    public Iterator iterator;
    public OutboxEntity outbox;
    public SyncManager stateMachine;
    public SarApi api;
    public int label;
    public Object result;
    public final SyncManager owner;

    public OutboxSyncContinuation(SyncManager syncManager, coroutines.ContinuationBase openScreen) {
        super(openScreen);
        this.owner = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label and keeps its low bits. The null argument leaves this object
        // as the only carrier of state.
        this.label |= Integer.MIN_VALUE;
        return owner.uploadPhotos(null, this);
    }
}
