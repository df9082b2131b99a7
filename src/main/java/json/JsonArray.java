/*
 * JSON array element backed by an ArrayList, iterated in insertion order. It can stand in for a
 * scalar only when it holds exactly one element, in which case getAsDouble and getAsString
 * delegate to that element.
 */
package json;

import util.TileKeys;

import java.util.ArrayList;
import java.util.Iterator;

public final class JsonArray extends JsonElement implements Iterable<JsonElement> {
    public final ArrayList elements = new ArrayList();

    @Override // json.JsonElement
    public final double getAsDouble() {
        return getSingleElement().getAsDouble();
    }

    public final boolean equals(Object o5) {
        // Equality and hashCode both come from the element list, so arrays with equal elements in
        // the same order are equal.
        return o5 == this || ((o5 instanceof JsonArray) && ((JsonArray) o5).elements.equals(this.elements));
    }

    @Override // json.JsonElement
    public final String getAsString() {
        return getSingleElement().getAsString();
    }

    public final int hashCode() {
        return this.elements.hashCode();
    }

    public final JsonElement getSingleElement() {
        ArrayList elements = this.elements;
        int size = elements.size();
        // [3] gives 3.0 from getAsDouble, while [] or [1, 2] throw IllegalStateException reporting
        // the size.
        if (size != 1) {
            throw new IllegalStateException(TileKeys.concat("Array must have size 1, but has size ", size));
        }
        return (JsonElement) elements.get(0);
    }

    @Override // java.lang.Iterable
    public final Iterator<JsonElement> iterator() {
        return this.elements.iterator();
    }
}
