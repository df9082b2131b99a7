/*
 * Two-argument function interface. TypeIntrinsics reports it as arity 2.
 */
package function;

public interface BinaryFunction extends base.Function {
    Object invoke(Object first, Object second);
}
