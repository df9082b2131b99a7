/*
 * Runtime checks for function arity. They decide how many arguments a function object takes and
 * throw a ClassCastException with a readable message when the arity does not match.
 */
package runtime;

import base.Function;
import function.BinaryFunction;
import function.NullaryFunction;
import function.QuaternaryFunction;
import function.SenaryFunction;
import function.TernaryFunction;
import function.UnaryFunction;

public abstract class TypeIntrinsics {
    public static void checkFunctionArity(int arity, Object obj) {
        // A null object always passes. A non-null object of the wrong arity fails with a message
        // naming kotlin.jvm.functions.Function plus the requested arity.
        if (obj != null && !isFunctionOfArity(arity, obj)) {
            throwCastException(obj, "kotlin.jvm.functions.Function" + arity);
            // throwCastException always throws, so this line is never reached.
            throw null;
        }
    }

    public static boolean isFunctionOfArity(int arity, Object obj) {
        int actualArity;
        if (!(obj instanceof Function)) {
            return false;
        }
        // FunctionWithArity is tested first, so a declared arity wins over any function interface
        // the object also implements. A Lambda of arity 2 that also implements UnaryFunction
        // reports 2.
        if (obj instanceof FunctionWithArity) {
            actualArity = ((FunctionWithArity) obj).getArity();
        } else if (obj instanceof NullaryFunction) {
            actualArity = 0;
        } else if (obj instanceof UnaryFunction) {
            actualArity = 1;
        } else if (obj instanceof BinaryFunction) {
            actualArity = 2;
        } else if (obj instanceof TernaryFunction) {
            actualArity = 3;
        } else if (obj instanceof QuaternaryFunction) {
            actualArity = 4;
        } else if (obj instanceof SenaryFunction) {
            actualArity = 6;
        } else {
            // An object that is a Function of no listed kind gets -1, so it matches only a
            // requested arity of -1. No interface here maps to arity 5.
            actualArity = -1;
        }
        if (actualArity == arity) {
            return true;
        }
        return false;
    }

    public static void throwCastException(Object obj, String targetType) {
        String className;
        if (obj == null) {
            className = "null";
        } else {
            className = obj.getClass().getName();
        }
        // For example, a String checked against arity 2 yields "java.lang.String cannot be cast to
        // kotlin.jvm.functions.Function2".
        ClassCastException classCastException = new ClassCastException(className + " cannot be cast to " + targetType);
        String name = TypeIntrinsics.class.getName();
        // Passes this class's name together with the exception before it is thrown.
        Intrinsics.sanitizeStackTrace(classCastException, name);
        throw classCastException;
    }
}
