/*
 * Carries the suspended state of SyncManager.applyContextUpdates, keeping the update record,
 * forced flag and device context across suspension. invokeSuspend resumes the call by invoking
 * applyContextUpdates again with this object.
 */
package app.sync;

import pl.sybebex.sartrack.data.remote.AppUpdateDto;
import pl.sybebex.sartrack.data.remote.DeviceContext;

public final class AppUpdateContinuation extends coroutines.ContinuationBase {
    public AppUpdateDto appUpdate;
    public boolean isForced;
    public DeviceContext deviceContext;
    public SyncManager stateMachine;
    public int label;
    public Object result;
    public final SyncManager owner;

    public AppUpdateContinuation(SyncManager syncManager, coroutines.ContinuationBase openScreen) {
        super(openScreen);
        this.owner = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label and keeps its low bits. Every other argument is passed as
        // null or false, so this object is the only real input to the resumed call.
        this.label |= Integer.MIN_VALUE;
        return owner.applyContextUpdates(null, null, null, null, false, this);
    }
}
