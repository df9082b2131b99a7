/*
 * Suspend function of two numbers that returns their int sum without suspending. invoke copies the
 * arguments into a fresh instance tied to the continuation and returns the boxed Integer from
 * invokeSuspend directly.
 */
package app.tasks;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class SumSuspendLambda extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    public int first;
    public int second;

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object p1, Object p2, Object p3) {
        // Arguments are narrowed with intValue, so 2.7 becomes 2.
        int first = ((Number) p1).intValue();
        int second = ((Number) p2).intValue();
        Continuation continuation = (Continuation) p3;
        SumSuspendLambda sumSuspendLambda = new SumSuspendLambda(3, continuation);
        sumSuspendLambda.first = first;
        sumSuspendLambda.second = second;
        return sumSuspendLambda.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // Addition wraps on overflow: Integer.MAX_VALUE plus 1 gives Integer.MIN_VALUE.
        return new Integer(this.first + this.second);
    }

    public SumSuspendLambda(int arity, Continuation continuation) {
        super(arity, continuation);
    }
}
