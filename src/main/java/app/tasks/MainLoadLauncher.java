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

    public final MainActivity activity;

    public Object scope;

    public MainLoadLauncher(MainActivity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        // create stores the scope in the scope field of a new instance, and invokeSuspend reads it back from
        // there.
        MainLoadLauncher mainLoadLauncher = (MainLoadLauncher) create(coroutineScope, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        mainLoadLauncher.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        MainLoadLauncher mainLoadLauncher = new MainLoadLauncher(this.activity, continuation);
        mainLoadLauncher.scope = obj;
        return mainLoadLauncher;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        CoroutineScope coroutineScope = (CoroutineScope) this.scope;
        // Each collector and loader gets its own launch, so one long-running collection does not
        // hold up the others.
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LocationUpdatesCollector(this.activity));
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TrackingStatusCollector(this.activity));
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PendingCountsLoader(this.activity));
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UnreadCountLoader(this.activity));
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LastSosLoader(this.activity));
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MainRefreshLoop(this.activity));
        return Unit.INSTANCE;
    }
}
