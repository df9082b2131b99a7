package app.tasks;

import android.widget.TextView;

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
 * Shows an error message in the activity's status text. create copies both fields, so every run
 * shows the same error.
 */
public final class ErrorUpdater extends SuspendLambda implements BinaryFunction {
    public final MapPackagesActivity activity;
    public final Throwable error;

    public ErrorUpdater(MapPackagesActivity activity, Throwable error, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.error = error;
    }

    @Override // function.BinaryFunction
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        ErrorUpdater errorUpdater = (ErrorUpdater) create((Continuation) obj2, coroutineScope);
        Unit unit = Unit.INSTANCE;
        errorUpdater.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        // The scope argument is not kept, since invokeSuspend does not use it.
        return new ErrorUpdater(this.activity, this.error, continuation);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        // Binding must already be set. A null error message appears as the text "null" after the
        // prefix.
        AppContainer appContainer = this.activity.binding;
        if (appContainer != null) {
            ((TextView) appContainer.statusText).setText("Błąd: " + this.error.getMessage());
            return Unit.INSTANCE;
        }
        Intrinsics.throwUninitializedProperty("b");
        throw null;
    }
}
