/*
 * Holds the suspended state of SyncManager.buildSyncRequest: a list, a name, a reflected Type, a
 * value and the items gathered so far. invokeSuspend resumes it by re-entering buildSyncRequest
 * with this object.
 */
package app.sync;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class TypeResolveContinuation extends coroutines.ContinuationBase {
    public List list;
    public String name;
    public Type type;
    public Object value;
    public ArrayList items;
    public SyncManager stateMachine;
    public int label;
    public Object result;
    public final SyncManager owner;

    public TypeResolveContinuation(SyncManager syncManager, coroutines.ContinuationBase openScreen) {
        super(openScreen);
        this.owner = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label and keeps its low bits. The null argument leaves this object
        // as the sole source of state.
        this.label |= Integer.MIN_VALUE;
        return owner.buildSyncRequest(null, this);
    }
}
