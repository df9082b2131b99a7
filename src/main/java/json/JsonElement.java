/*
 * Base type of the JSON tree. Scalar getters throw UnsupportedOperationException naming the
 * subclass unless overridden, and getAsJsonArray either casts or throws IllegalStateException.
 * toString serializes the element through a lenient JsonWriter into a string.
 */
package json;

import bind.ElementTypeAdapter;
import bind.Streams;
import bind.TypeAdapters;
import stream.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;

public abstract class JsonElement {
    public double getAsDouble() {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }

    public final JsonArray getAsJsonArray() {
        if (this instanceof JsonArray) {
            return (JsonArray) this;
        }
        throw new IllegalStateException("Not a JSON Array: " + this);
    }

    public String getAsString() {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }

    public final String toString() {
        try {
            StringWriter stringWriter = new StringWriter();
            JsonWriter jsonWriter = new JsonWriter(stringWriter);
            jsonWriter.lenient = true;
            ElementTypeAdapter elementAdapter = TypeAdapters.ELEMENT;
            Streams.write(jsonWriter, this);
            return stringWriter.toString();
        } catch (IOException e5) {
            throw new AssertionError(e5);
        }
    }
}
