package app.tasks;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import pl.sybebex.sartrack.ui.MainActivity;

/**
 * Runs in the activity's scope and starts six child coroutines on it. It returns Unit without
 * waiting for any of them.
 */
public final class MainLoadLauncher extends SuspendLambda implements Function2<Object, Object, Object> {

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
        MainLoadLauncher mainLoadLauncher = (MainLoadLauncher) create(coroutineScope, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        mainLoadLauncher.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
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
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LocationUpdatesCollector(this.this$0));
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TrackingStatusCollector(this.this$0));
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PendingCountsLoader(this.this$0));
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UnreadCountLoader(this.this$0));
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LastSosLoader(this.this$0));
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MainRefreshLoop(this.this$0));
        return Unit.INSTANCE;
    }
}
