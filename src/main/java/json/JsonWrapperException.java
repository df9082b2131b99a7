/*
 * Exception used by the JSON code, built from a message, a message and cause, or a cause alone,
 * each forwarded to KotlinNothingValueException.
 */
package json;

import core.KotlinNothingValueException;

public final class JsonWrapperException extends KotlinNothingValueException {
    public JsonWrapperException(String str) {
        super(str);
    }

    public JsonWrapperException(String str, Throwable th) {
        super(str, th);
    }

    public JsonWrapperException(Throwable th) {
        super(th);
    }
}
