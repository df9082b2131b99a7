/*
 * Coroutine body that shows a failure on the map packages screen by writing "Błąd: " plus the
 * throwable's message into the status view of the activity's binding. invoke builds a fresh copy
 * bound to the given continuation through create and runs invokeSuspend at once. The text is
 * therefore set before invoke returns Unit.
 */
package app.tasks;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import pl.sybebex.sartrack.databinding.MapPackagesActivityBinding;
import pl.sybebex.sartrack.ui.MapPackagesActivity;
import kotlin.jvm.internal.Intrinsics;

public final class ErrorUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MapPackagesActivity activity;
    public final Throwable error;

    public ErrorUpdater(MapPackagesActivity activity, Throwable error, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.error = error;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        ErrorUpdater errorUpdater = (ErrorUpdater) create(coroutineScope, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        errorUpdater.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ErrorUpdater(this.activity, this.error, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure result, before any view is touched.
        ResultKt.throwOnFailure(result);
        MapPackagesActivityBinding binding = this.activity.binding;
        if (binding != null) {
            // A null message still concatenates, giving "Błąd: null".
            binding.status.setText("Błąd: " + this.error.getMessage());
            return Unit.INSTANCE;
        }
        // A null binding ends in an UninitializedPropertyAccessException from
        // throwUninitializedProperty rather than a plain NullPointerException.
        Intrinsics.throwUninitializedProperty("binding");
        throw null;
    }
}
