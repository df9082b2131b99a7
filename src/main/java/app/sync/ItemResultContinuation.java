/*
 * Keeps the suspended state of SyncManager.applySyncResults: the current item, its ItemResult, the
 * batch and an offset. invokeSuspend resumes it by re-entering applySyncResults with this object.
 */
package app.sync;

import pl.sybebex.sartrack.data.remote.ItemResult;

public final class ItemResultContinuation extends coroutines.ContinuationBase {
    public Object item;
    public ItemResult itemResult;
    public PendingBatch batch;
    public SyncManager stateMachine;
    public long offset;
    public int label;
    public Object result;
    public final SyncManager owner;

    public ItemResultContinuation(SyncManager syncManager, coroutines.ContinuationBase openScreen) {
        super(openScreen);
        this.owner = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label and keeps its low bits. Both data arguments are null, so this
        // object carries all state into the call.
        this.label |= Integer.MIN_VALUE;
        return owner.applySyncResults(null, null, this);
    }
}
