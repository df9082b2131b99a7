/*
 * Placeholder adapter for a type that refers to itself. The delegate field starts null and is set
 * from outside. Until then both read and write throw IllegalStateException, and afterwards every
 * call is forwarded unchanged.
 */
package json;

import stream.JsonReader;
import stream.JsonWriter;

public final class DelegatingTypeAdapter extends TypeAdapter {
    public TypeAdapter delegate;

    @Override // json.TypeAdapter
    public void write(JsonWriter out, Object value) {
        TypeAdapter delegate = this.delegate;
        if (delegate != null) {
            delegate.write(out, value);
            return;
        }
        throw new IllegalStateException("Adapter for type with cyclic dependency has been used before dependency has been resolved");
    }

    @Override // json.TypeAdapter
    public Object read(JsonReader in) {
        TypeAdapter delegate = this.delegate;
        if (delegate != null) {
            return delegate.read(in);
        }
        throw new IllegalStateException("Adapter for type with cyclic dependency has been used before dependency has been resolved");
    }
}
