/*
 * Keeps the suspended state of SyncManager.buildPendingBatch, holding the collection and list it
 * works on between suspension points. invokeSuspend resumes it by re-entering buildPendingBatch.
 */
package app.sync;

import java.util.Collection;
import java.util.List;

public final class CollectionContinuation extends coroutines.ContinuationBase {
    public Collection collection;
    public List list;
    public SyncManager stateMachine;
    public int label;
    public Object result;
    public final SyncManager owner;

    public CollectionContinuation(SyncManager syncManager, coroutines.ContinuationBase openScreen) {
        super(openScreen);
        this.owner = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label and keeps the low bits, after storing the resumed value in
        // result.
        this.label |= Integer.MIN_VALUE;
        return owner.buildPendingBatch(this);
    }
}
