/*
 * Keeps the suspended state of SyncManager.updateServerUrl, holding its text between suspension
 * points. invokeSuspend resumes the call by re-entering updateServerUrl.
 */
package app.sync;

public final class StringContinuation extends coroutines.ContinuationBase {
    public String text;
    public SyncManager stateMachine;
    public int label;
    public Object result;
    public final SyncManager owner;

    public StringContinuation(SyncManager syncManager, coroutines.ContinuationBase openScreen) {
        super(openScreen);
        this.owner = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label and keeps the low bits, once result holds the resumed value.
        this.label |= Integer.MIN_VALUE;
        return owner.updateServerUrl(null, this);
    }
}
