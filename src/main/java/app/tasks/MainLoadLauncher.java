package app.tasks;

import app.registry.ResultKt;
import context.Continuation;
import continuations.SuspendLambda;
import core.Unit;
import coroutines.CoroutineDelays;
import coroutines.CoroutineScope;
import function.BinaryFunction;
import pl.sybebex.sartrack.ui.MainActivity;

/**
 * Runs in the activity's scope and starts seven child coroutines on it. It returns Unit without
 * waiting for any of them.
 */
public final class MainLoadLauncher extends SuspendLambda implements BinaryFunction {

    public final MainActivity this$0;

    public Object L$0;

    public MainLoadLauncher(MainActivity mainActivity, Continuation continuation) {
        super(2, continuation);
        this.this$0 = mainActivity;
    }

    @Override // function.BinaryFunction
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        // create stores the scope in L$0 on a new instance, and invokeSuspend reads it back from
        // there.
        MainLoadLauncher mainLoadLauncher = (MainLoadLauncher) create((Continuation) obj2, coroutineScope);
        Unit unit = Unit.INSTANCE;
        mainLoadLauncher.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        MainLoadLauncher mainLoadLauncher = new MainLoadLauncher(this.this$0, continuation);
        mainLoadLauncher.L$0 = obj;
        return mainLoadLauncher;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        CoroutineScope coroutineScope = (CoroutineScope) this.L$0;
        // Each collector and loader gets its own launch, so one long-running collection does not
        // hold up the others. All launches receive the same null arguments and 3.
        CoroutineDelays.launch(coroutineScope, null, null, new LocationUpdatesCollector(this.this$0, null), 3);
        CoroutineDelays.launch(coroutineScope, null, null, new TrackingStatusCollector(this.this$0, null), 3);
        CoroutineDelays.launch(coroutineScope, null, null, new SosVisibilityCollector(this.this$0, null), 3);
        CoroutineDelays.launch(coroutineScope, null, null, new PendingCountsLoader(this.this$0, null), 3);
        CoroutineDelays.launch(coroutineScope, null, null, new UnreadCountLoader(this.this$0, null), 3);
        CoroutineDelays.launch(coroutineScope, null, null, new LastSosLoader(this.this$0, null), 3);
        CoroutineDelays.launch(coroutineScope, null, null, new MainRefreshLoop(this.this$0, null), 3);
        return Unit.INSTANCE;
    }
}
