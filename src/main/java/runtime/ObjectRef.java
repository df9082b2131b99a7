/*
 * Mutable box for any object. toString prints "null" while the box is empty.
 */
package runtime;

import java.io.Serializable;

public final class ObjectRef implements Serializable {
    public Object element;

    public final String toString() {
        return String.valueOf(this.element);
    }
}
