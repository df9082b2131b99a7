/*
 * Holds the suspended state of SyncManager.runSync, including a FlowSource, an index and the last
 * collected value. invokeSuspend stores the resumed value in result2 and re-enters runSync.
 */
package app.sync;

import flows.FlowSource;

public final class ResultContinuation extends coroutines.ContinuationBase {
    public Object collected;
    public int label_outer;
    public int index;
    public FlowSource flow;
    public int label;
    public Object result;
    public Object value;
    public Object result2;
    public final SyncManager owner;

    public ResultContinuation(SyncManager syncManager, coroutines.ContinuationBase openScreen) {
        super(openScreen);
        this.owner = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result2 = obj;
        // Flags label_outer by setting its sign bit. The low bits that track progress are kept.
        this.label_outer |= Integer.MIN_VALUE;
        return owner.runSync(this);
    }
}
