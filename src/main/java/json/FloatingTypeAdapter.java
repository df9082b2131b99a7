/*
 * JSON adapter for floating-point numbers, where kind 0 reads and writes Double and any other kind
 * Float. On write, both modes accept any Number and pass it through
 * JsonMapper.checkValidFloatingPoint first. Null becomes JSON null in both directions.
 */
package json;

import mapping.JsonMapper;
import stream.JsonReader;
import stream.JsonWriter;

public final class FloatingTypeAdapter extends TypeAdapter {
    public final int kind;

    public FloatingTypeAdapter(int i) {
        this.kind = i;
    }

    @Override // json.TypeAdapter
    public void write(JsonWriter out, Object value) {
        switch (this.kind) {
            case 0:
                Number value2 = (Number) value;
                if (value2 == null) {
                    out.nullValue();
                    return;
                } else {
                    double d = value2.doubleValue();
                    JsonMapper.checkValidFloatingPoint(d);
                    out.value(d);
                    return;
                }
            default:
                Number value3 = (Number) value;
                if (value3 == null) {
                    out.nullValue();
                    return;
                } else {
                    float f = value3.floatValue();
                    JsonMapper.checkValidFloatingPoint(f);
                    // A Float is written as it is; any other Number is converted with floatValue,
                    // so a Double 0.1 is written as the float nearest to 0.1.
                    out.value(value3 instanceof Float ? value3 : Float.valueOf(f));
                    return;
                }
        }
    }

    @Override // json.TypeAdapter
    public Object read(JsonReader in) {
        switch (this.kind) {
            case 0:
                // A peek result of 9 is answered with nextNull and a null result.
                if (in.peek() == 9) {
                    in.nextNull();
                    return null;
                }
                return Double.valueOf(in.nextDouble());
            default:
                if (in.peek() == 9) {
                    in.nextNull();
                    return null;
                }
                // The value is read as a double and narrowed, so 1e40 becomes Float infinity.
                return Float.valueOf((float) in.nextDouble());
        }
    }
}
