/*
 * JSON scalar holding a non-null Boolean, Number or String, with conversions between these types.
 * Numbers compare by value across boxed types: two integral numbers by their long values, other
 * number pairs by double value, and anything else by the value's own equals. Strings become
 * numbers by wrapping in LazyNumber, and become booleans or doubles by parsing.
 */
package json;

import internal.LazyNumber;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Objects;

public final class JsonPrimitive extends JsonElement {
    public final Serializable value;

    public JsonPrimitive(Boolean bool) {
        Objects.requireNonNull(bool);
        this.value = bool;
    }

    /**
     * Integral means BigInteger, Long, Integer, Short or Byte; a LazyNumber built from a string
     * never counts, even for "5".
     */
    public static boolean isIntegral(JsonPrimitive jsonPrimitive) {
        Serializable serializable = jsonPrimitive.value;
        if (serializable instanceof Number) {
            Number number = (Number) serializable;
            if ((number instanceof BigInteger) || (number instanceof Long) || (number instanceof Integer) || (number instanceof Short) || (number instanceof Byte)) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override // json.JsonElement
    public final double getAsDouble() {
        if (this.value instanceof Number) {
            return getAsNumber().doubleValue();
        }
        // A string value is parsed, so "2.5" gives 2.5, while "abc" or a Boolean throws
        // NumberFormatException.
        return Double.parseDouble(getAsString());
    }

    public final boolean equals(Object obj) {
        boolean valueOf;
        if (this == obj) {
            return true;
        }
        // Requires an exact class match, so any other type, including other JsonElement kinds, is
        // unequal.
        if (obj != null && JsonPrimitive.class == obj.getClass()) {
            JsonPrimitive jsonPrimitive = (JsonPrimitive) obj;
            Serializable serializable = this.value;
            Serializable serializable2 = jsonPrimitive.value;
            if (serializable == null && serializable2 == null) {
                return true;
            }
            if (serializable == null) {
                return false;
            }
            // Integer 5 and Long 5 are equal here because both compare as long 5.
            if (isIntegral(this) && isIntegral(jsonPrimitive)) {
                valueOf = getAsNumber().longValue() == jsonPrimitive.getAsNumber().longValue();
            } else if ((serializable instanceof Number) && (serializable2 instanceof Number)) {
                double doubleValue = getAsNumber().doubleValue();
                double doubleValue2 = jsonPrimitive.getAsNumber().doubleValue();
                if (doubleValue != doubleValue2 && (!Double.isNaN(doubleValue) || !Double.isNaN(doubleValue2))) {
                    return false;
                }
                return true;
            } else {
                // A String "1" never equals a Number 1, since String.equals rejects other types.
                valueOf = serializable.equals(serializable2);
            }
            return valueOf;
        }
        return false;
    }

    @Override // json.JsonElement
    public final String getAsString() {
        Serializable serializable = this.value;
        if (serializable instanceof String) {
            return (String) serializable;
        }
        if (serializable instanceof Number) {
            return getAsNumber().toString();
        }
        if (serializable instanceof Boolean) {
            return ((Boolean) serializable).toString();
        }
        throw new AssertionError("Unexpected value type: " + serializable.getClass());
    }

    public final int hashCode() {
        long doubleToLongBits;
        Serializable serializable = this.value;
        if (serializable == null) {
            return 31;
        }
        // Integral values hash from their long value and other numbers from their double bits,
        // with the high and low 32 bits then XORed, so Long 5 hashes to 5.
        if (isIntegral(this)) {
            doubleToLongBits = getAsNumber().longValue();
        } else if (serializable instanceof Number) {
            doubleToLongBits = Double.doubleToLongBits(getAsNumber().doubleValue());
        } else {
            return serializable.hashCode();
        }
        return (int) (doubleToLongBits ^ (doubleToLongBits >>> 32));
    }

    public final boolean getAsBoolean() {
        Serializable serializable = this.value;
        if (serializable instanceof Boolean) {
            return ((Boolean) serializable).booleanValue();
        }
        // Parsing ignores case and accepts only "true": "TRUE" gives true, while "yes" or the
        // number 1 gives false.
        return Boolean.parseBoolean(getAsString());
    }

    public final Number getAsNumber() {
        Serializable serializable = this.value;
        if (serializable instanceof Number) {
            return (Number) serializable;
        }
        if (serializable instanceof String) {
            // The string is wrapped as it is, without parsing here.
            return new LazyNumber((String) serializable);
        }
        throw new UnsupportedOperationException("Primitive is neither a number nor a string");
    }

    public JsonPrimitive(Number number) {
        Objects.requireNonNull(number);
        this.value = number;
    }

    public JsonPrimitive(String str) {
        Objects.requireNonNull(str);
        this.value = str;
    }
}
