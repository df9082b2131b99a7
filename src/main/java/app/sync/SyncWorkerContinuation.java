/*
 * Keeps the suspended state of SyncWorker.performWork. invokeSuspend resumes the work by
 * re-entering performWork with this object.
 */
package app.sync;

import pl.sybebex.sartrack.sync.SyncWorker;

public final class SyncWorkerContinuation extends coroutines.ContinuationBase {
    public SyncWorker worker;
    public int label;
    public Object result;
    public final SyncWorker owner;

    public SyncWorkerContinuation(SyncWorker syncWorker, coroutines.ContinuationBase openScreen) {
        super(openScreen);
        this.owner = syncWorker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label and keeps its low bits, after storing the resumed value.
        this.label |= Integer.MIN_VALUE;
        return owner.performWork(this);
    }
}
