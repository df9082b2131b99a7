/*
 * Base for references to named callables, recording the receiver, owner class, name, signature and
 * whether the callable is top-level. The transient reflected field is excluded from serialization
 * and is filled lazily by subclasses.
 */
package runtime;

import java.io.Serializable;

import reflect.ReflectedCallable;

public abstract class CallableReference implements ReflectedCallable, Serializable {
    public transient ReflectedCallable reflected;
    public final Object receiver;
    public final Class owner;
    public final String name;
    public final String signature;
    public final boolean isTopLevel;

    public CallableReference(Object receiver, Class owner, String name, String signature, boolean isTopLevel) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.isTopLevel = isTopLevel;
    }

    /**
     * Chooses the container from isTopLevel. A top-level callable is wrapped in a new
     * PackageContainer, and any other callable gets its class container from ReflectionSupport.
     */
    public final DeclarationContainer getOwnerClass() {
        Class owner = this.owner;
        if (this.isTopLevel) {
            ReflectionSupport.FACTORY.getClass();
            return new PackageContainer(owner);
        }
        return ReflectionSupport.getClassContainer(owner);
    }
}
