/*
 * JSON object element whose members live in an ObjectMap; two objects are equal, and hash alike,
 * when their member maps are.
 */
package json;

import internal.ObjectMap;

public final class JsonObject extends JsonElement {
    public final ObjectMap members = new ObjectMap(false);

    public final boolean equals(Object o5) {
        return o5 == this || ((o5 instanceof JsonObject) && ((JsonObject) o5).members.equals(this.members));
    }

    public final int hashCode() {
        return this.members.hashCode();
    }
}
