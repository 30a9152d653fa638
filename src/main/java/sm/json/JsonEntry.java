/*
 * Read-only entry for one key of a JsonObjectMap. getValue looks the key up in the map on each
 * call, so it always shows the map's current value.
 */
package sm.json;

import java.util.Map;

class JsonEntry implements Map.Entry<String, Object> {
    private final String key;
    private final JsonObjectMap map;

    JsonEntry(JsonObjectMap map, String key) {
        this.map = map;
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    public Object getValue() {
        return this.map.get(this.key);
    }

    public Object setValue(Object object) {
        throw new UnsupportedOperationException();
    }

    /**
     * Equality and hashCode use only the key, not the map or the value, so entries with equal keys
     * from different maps compare equal.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JsonEntry)) {
            return false;
        }

        JsonEntry otherEntry = (JsonEntry) o;
        return this.key.equals(otherEntry.key);
    }

    public int hashCode() {
        return 527 + this.key.hashCode();
    }
}
