/*
 * JSON adapter for atomic number types that picks a mode by kind and hands scalar values to a
 * delegate adapter. Kind 0 maps an AtomicLong to and from one number. Kind 1 maps an
 * AtomicLongArray to and from a JSON array, with each element going through the delegate. Any
 * other kind wraps the delegate so that JSON null reads as null and a null value writes as JSON
 * null.
 */
package json;

import stream.JsonReader;
import stream.JsonWriter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;

public final class AtomicTypeAdapter extends TypeAdapter {
    public final TypeAdapter delegate;
    public final int kind;

    public AtomicTypeAdapter(TypeAdapter typeAdapter, int i) {
        this.kind = i;
        this.delegate = typeAdapter;
    }

    @Override // json.TypeAdapter
    public void write(JsonWriter out, Object value) {
        switch (this.kind) {
            // The current value is read once with get and written as a boxed Long.
            case 0:
                this.delegate.write(out, Long.valueOf(((AtomicLong) value).get()));
                return;
            case 1:
                AtomicLongArray value2 = (AtomicLongArray) value;
                out.beginArray();
                int length = value2.length();
                for (int i = 0; i < length; i++) {
                    this.delegate.write(out, Long.valueOf(value2.get(i)));
                }
                out.endArray();
                return;
            default:
                if (value == null) {
                    out.nullValue();
                    return;
                } else {
                    this.delegate.write(out, value);
                    return;
                }
        }
    }

    @Override // json.TypeAdapter
    public Object read(JsonReader in) {
        switch (this.kind) {
            case 0:
                return new AtomicLong(((Number) this.delegate.read(in)).longValue());
            case 1:
                // Elements are gathered into a list first because the length is only known after
                // endArray; [1, 2, 3] yields an AtomicLongArray of length 3 holding 1, 2 and 3.
                ArrayList list = new ArrayList();
                in.beginArray();
                while (in.hasNext()) {
                    // The delegate may return any Number; each is narrowed with longValue.
                    list.add(Long.valueOf(((Number) this.delegate.read(in)).longValue()));
                }
                in.endArray();
                int size = list.size();
                AtomicLongArray array = new AtomicLongArray(size);
                for (int i = 0; i < size; i++) {
                    array.set(i, ((Long) list.get(i)).longValue());
                }
                return array;
            default:
                // When peek returns 9, the token is consumed with nextNull and null is returned
                // without calling the delegate.
                if (in.peek() == 9) {
                    in.nextNull();
                    return null;
                }
                return this.delegate.read(in);
        }
    }
}
