/*
 * Coroutine body that sets the download progress bar on the map packages screen to a value fixed
 * at construction. invoke makes a fresh instance for the given continuation via create and runs
 * invokeSuspend directly, so the bar is updated before invoke returns Unit. The value goes
 * unchanged to setProgress and is read on the progress bar's own scale.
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

public final class ProgressUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MapPackagesActivity activity;
    /**
     * Carried into each copy made by create, so every run sets the same value.
     */
    public final int progress;

    public ProgressUpdater(MapPackagesActivity activity, int progress, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.progress = progress;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        ProgressUpdater progressUpdater = (ProgressUpdater) create(coroutineScope, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        progressUpdater.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ProgressUpdater(this.activity, this.progress, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows a failure result before any view is touched.
        ResultKt.throwOnFailure(result);
        MapPackagesActivityBinding binding = this.activity.binding;
        if (binding != null) {
            binding.progress.setProgress(this.progress);
            return Unit.INSTANCE;
        }
        // A null binding ends in UninitializedPropertyAccessException from
        // throwUninitializedProperty.
        Intrinsics.throwUninitializedProperty("binding");
        throw null;
    }
}
