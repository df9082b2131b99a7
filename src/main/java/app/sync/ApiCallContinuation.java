/*
 * Holds the suspended state of SyncManager.sendHeartbeat. Its public fields keep that method's
 * locals across suspension points, and invokeSuspend resumes the call by re-entering sendHeartbeat
 * with this object.
 */
package app.sync;

import app.checkin.CheckinSession;

import pl.sybebex.sartrack.data.remote.SarApi;

public final class ApiCallContinuation extends coroutines.ContinuationBase {
    public SarApi api;
    public base.Pair[] outputArray;
    public CheckinSession scope;
    public SyncManager stateMachine;
    public SyncManager owner;
    public base.Pair[] pointsArray;
    public int label_outer;
    public int label;
    public String name;
    public Object result;
    public Object value;
    public final SyncManager owner2;

    public ApiCallContinuation(SyncManager syncManager, coroutines.ContinuationBase openScreen) {
        super(openScreen);
        this.owner2 = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label_outer and keeps its low bits. result is stored first, so the
        // resumed value is in place before sendHeartbeat runs again.
        this.label_outer |= Integer.MIN_VALUE;
        return owner2.sendHeartbeat(null, this);
    }
}
