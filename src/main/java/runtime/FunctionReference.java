/*
 * Reference to a named function that adds an arity and flag bits to CallableReference. Equality
 * compares name, signature, flags, arity, receiver and owner container. toString delegates to the
 * cached reflected form when it differs from this object, and otherwise builds a plain
 * description.
 */
package runtime;

import base.Function;
import common.TileKeys;
import reflect.ReflectedCallable;

public abstract class FunctionReference extends CallableReference implements FunctionWithArity, ReflectedCallable, Function {
    public final int arity;
    public final int flags;

    public FunctionReference(int arity, Class owner, String name, String signature, int flags) {
        // Uses NoReceiver.INSTANCE when no receiver is given, so the receiver comparison in equals
        // still has a non-null value to compare.
        this(arity, NoReceiver.INSTANCE, owner, name, signature, flags);
    }

    public FunctionReference(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        // Bit 0 of flags marks a top-level callable. Flags 1 and 3 give top-level, while 0 and 2
        // do not.
        super(receiver, owner, name, signature, (flags & 1) == 1);
        this.arity = arity;
        this.flags = flags;
    }

    @Override
    public final int getArity() {
        return arity;
    }

    /**
     * Returns this object itself. Unless reflected has been set to something else, toString falls
     * through to its plain description.
     */
    public final ReflectedCallable computeReflected() {
        ReflectionSupport.FACTORY.getClass();
        return this;
    }

    @Override
    public final boolean equals(Object other) {
        boolean result;
        if (other == this) {
            return true;
        }
        if (other instanceof FunctionReference) {
            FunctionReference functionReference = (FunctionReference) other;
            // All six parts must match. References with the same name and signature but a
            // different arity, receiver or owner container are unequal.
            if (name.equals(functionReference.name) && signature.equals(functionReference.signature) && flags == functionReference.flags && arity == functionReference.arity && Intrinsics.areEqual(receiver, functionReference.receiver) && getOwnerClass().equals(functionReference.getOwnerClass())) {
                result = true;
            } else {
                result = false;
            }
            return result;
        }
        if (other instanceof FunctionReference) {
            ReflectedCallable computed = reflected;
            if (computed == null) {
                computed = computeReflected();
                reflected = computed;
            }
            return other.equals(computed);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        getOwnerClass();
        // Derives the hash from the owner container hash, the name and the signature, which are
        // all parts that equal references share.
        return signature.hashCode() + TileKeys.addStringHash(getOwnerClass().hashCode() * 31, 31, name);
    }

    public final String toString() {
        // Computes reflected on first use and caches it in the field.
        ReflectedCallable computed = reflected;
        if (computed == null) {
            computed = computeReflected();
            reflected = computed;
        }
        if (computed != this) {
            return computed.toString();
        }
        // Constructors are described without a name. Any other function f prints as "function f
        // (Kotlin reflection is not available)".
        if ("<init>".equals(name)) {
            return "constructor (Kotlin reflection is not available)";
        }
        StringBuilder sb = new StringBuilder("function ");
        sb.append(name);
        sb.append(" (Kotlin reflection is not available)");
        return sb.toString();
    }
}
