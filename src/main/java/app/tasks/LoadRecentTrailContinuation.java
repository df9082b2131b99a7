/*
 * Holds the suspended state of MainActivity.loadRecentTrail. On resumption invokeSuspend records
 * the result, sets the top bit of label and calls loadRecentTrail again with this object as its
 * continuation.
 */
package app.tasks;

import continuations.ContinuationImpl;
import pl.sybebex.sartrack.ui.MainActivity;

public final class LoadRecentTrailContinuation extends ContinuationImpl {
    public MainActivity activity;

    public final MainActivity this$0;
    public int label;

    public Object result;

    public LoadRecentTrailContinuation(MainActivity mainActivity, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return MainActivity.loadRecentTrail(this.this$0, this);
    }
}
