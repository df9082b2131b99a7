/*
 * Contract for converting one Java type to and from a JSON stream.
 */
package json;

import stream.JsonReader;
import stream.JsonWriter;

public abstract class TypeAdapter {
    public abstract Object read(JsonReader jsonReader);

    public abstract void write(JsonWriter jsonWriter, Object obj);
}
