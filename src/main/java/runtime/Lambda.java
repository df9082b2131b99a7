/*
 * Base for function objects that report a fixed arity. toString renders through LambdaRenderer and
 * checks that the rendered text is not null.
 */
package runtime;

import java.io.Serializable;

public abstract class Lambda implements FunctionWithArity, Serializable {
    public final int arity;

    public Lambda(int arity) {
        this.arity = arity;
    }

    @Override
    public final int getArity() {
        return this.arity;
    }

    public final String toString() {
        ReflectionSupport.FACTORY.getClass();
        String rendered = LambdaRenderer.renderLambdaToString(this);
        Intrinsics.checkValueNotNull(rendered, "renderLambdaToString(...)");
        return rendered;
    }
}
