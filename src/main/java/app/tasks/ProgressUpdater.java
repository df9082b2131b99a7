package app.tasks;

import android.widget.ProgressBar;

import app.registry.AppContainer;
import app.registry.ResultKt;
import context.Continuation;
import continuations.SuspendLambda;
import core.Unit;
import coroutines.CoroutineScope;
import function.BinaryFunction;
import pl.sybebex.sartrack.ui.MapPackagesActivity;
import runtime.Intrinsics;

/**
 * Pushes one progress value onto the activity's progress bar. create copies both fields, so every
 * run shows the same value.
 */
public final class ProgressUpdater extends SuspendLambda implements BinaryFunction {
    public final MapPackagesActivity activity;
    public final int progress;

    public ProgressUpdater(MapPackagesActivity activity, int progress, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.progress = progress;
    }

    @Override // function.BinaryFunction
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        ProgressUpdater progressUpdater = (ProgressUpdater) create((Continuation) obj2, coroutineScope);
        Unit unit = Unit.INSTANCE;
        progressUpdater.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        // The scope argument is not kept, since invokeSuspend does not use it.
        return new ProgressUpdater(this.activity, this.progress, continuation);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        // Binding must already be set. Otherwise throwUninitializedProperty raises an error and
        // the bar is left unchanged.
        AppContainer appContainer = this.activity.binding;
        if (appContainer != null) {
            ((ProgressBar) appContainer.progressBar).setProgress(this.progress);
            return Unit.INSTANCE;
        }
        Intrinsics.throwUninitializedProperty("b");
        throw null;
    }
}
