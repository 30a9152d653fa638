/*
 * Adapts a JSONObject to java.util.Map by passing lookups and writes through JsonValues, with
 * AbstractMap deriving size, containsKey and the like from entrySet. The typed getters convert a
 * looked-up value through JsonValues. When the type does not match, they print the stack trace and
 * return null.
 */
package sm.json;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import sm.exceptions.JsonKeyException;
import sm.exceptions.JsonTypeException;
import sm.sync.SyncProtocolException;

public class JsonObjectMap extends AbstractMap<String, Object> {
    final JSONObject object;

    /**
     * A null object is refused here, so no other method needs to check the field.
     */
    public JsonObjectMap(JSONObject object) {
        if (object == null) {
            throw new IllegalArgumentException();
        }
        this.object = object;
    }

    public JsonObjectMap() {
        this(new JSONObject());
    }

    public JSONObject getJsonObject() {
        return this.object;
    }

    public Object getValue(String key) throws JsonKeyException {
        return JsonValues.getValue(this.object, key);
    }

    /**
     * A missing key gives null instead of an exception, and a key that is not a String fails the
     * cast with ClassCastException.
     */
    public Object get(Object key) {
        try {
            return this.getValue((String) key);
        } catch (JsonKeyException e) {
            return null;
        }
    }

    @Override
    public Object put(String key, Object value) {
        // A Supplier is resolved first, so its result is stored rather than the Supplier itself.
        if (value instanceof sm.function.Supplier) {
            value = ((sm.function.Supplier) value).get();
        }
        // The previous value is read before the write, because Map.put must return it.
        Object prev = get(key);
        try {
            JsonValues.putValue(this.object, key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return prev;
    }

    @Override
    public Object remove(Object key) {
        // Returns the raw value the JSONObject held, which does not pass through
        // JsonValues.getValue as get does.
        return this.object.remove((String) key);
    }

    public Set<Map.Entry<String, Object>> entrySet() {
        // Builds a new set on each call, so keys added later are missing from it, while each entry
        // still reads its value live.
        HashSet<Map.Entry<String, Object>> s = new HashSet<Map.Entry<String, Object>>();
        for (Iterator<String> i = object.keys(); i.hasNext(); ) {
            String key = i.next();
            s.add(new JsonEntry(this, key));
        }
        return s;
    }

    public final String toString() {
        return object.toString();
    }

    public static JsonObjectMap fromJson(String json) throws SyncProtocolException {
        return JsonValues.asObject(json, JsonReader.DEFAULT.parseValue(json));
    }

    public String getString(String key) {
        try {
            return JsonValues.asString(key, get(key));
        } catch (JsonTypeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Number getNumber(String key) {
        try {
            return JsonValues.asNumber(key, get(key));
        } catch (JsonTypeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public JsonObjectMap getObject(String key) {
        try {
            return JsonValues.asObject(key, get(key));
        } catch (JsonTypeException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void clear() {
        // Keys are copied first so that removals do not change the object while its own key
        // iterator is still walking it.
        ArrayList<String> keys = new ArrayList<>();
        for (Iterator<String> iterator = object.keys(); iterator.hasNext(); ) {
            keys.add(iterator.next());
        }
        for (String key : keys) {
            object.remove(key);
        }
    }
}
