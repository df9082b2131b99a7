/*
 * Mutable box for a double, so several pieces of code can share and update one value.
 */
package runtime;

import java.io.Serializable;

public final class DoubleRef implements Serializable {
    public double element;

    public final String toString() {
        return String.valueOf(this.element);
    }
}
