/*
 * Mutable box for a long, so several pieces of code can share and update one value.
 */
package runtime;

import java.io.Serializable;

public final class LongRef implements Serializable {
    public long element;

    public final String toString() {
        return String.valueOf(this.element);
    }
}
