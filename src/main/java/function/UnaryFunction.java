package function;

/**
 * One-argument function interface. TypeIntrinsics reports it as arity 1.
 */
public interface UnaryFunction extends base.Function {
    Object invoke(Object obj);
}
