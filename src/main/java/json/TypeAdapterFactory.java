/*
 * Produces a TypeAdapter for a requested type, given the mapper that asks for it.
 */
package json;

import mapping.JsonMapper;
import reflect.TypeToken;

public interface TypeAdapterFactory {
    TypeAdapter create(JsonMapper jsonMapper, TypeToken typeToken);
}
