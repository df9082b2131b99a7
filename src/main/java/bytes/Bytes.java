/*
 * Byte-array value type with content-based equality. It holds a private copy of its input,
 * compares and hashes by content, and prints through Helpers.formatBytes.
 */
package bytes;

import util.Helpers;

import java.util.Arrays;

public final class Bytes {
    public final byte[] data;

    public Bytes(int length, byte[] source) {
        byte[] copy = new byte[length];
        this.data = copy;
        // Copies the first length bytes of source. A negative length throws
        // NegativeArraySizeException, and a length longer than source makes arraycopy throw.
        System.arraycopy(source, 0, copy, 0, length);
    }

    public static Bytes of(byte[] data) {
        if (data == null) {
            throw new NullPointerException("data must be non-null");
        }
        // Copies the whole array, so later writes to the caller's array do not change this value.
        return new Bytes(data.length, data);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Bytes)) {
            return false;
        }
        // Compares contents, so two separate arrays holding {1,2} are equal. Writing into data
        // changes both equality and hashCode.
        return Arrays.equals(((Bytes) obj).data, this.data);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.data);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Bytes(");
        sb.append(Helpers.formatBytes(this.data));
        sb.append(")");
        return sb.toString();
    }
}
