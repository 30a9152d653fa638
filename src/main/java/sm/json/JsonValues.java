/*
 * Helpers for the package's map and list views. wrap turns a value read out of an org.json
 * container into the form callers see, and unwrap turns a Java value back into what org.json
 * stores. Reads go through getAt and getValue, writes through putValue. The as* methods check a
 * read value's type and name the context in the error.
 */
package sm.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import sm.exceptions.JsonKeyException;
import sm.exceptions.JsonTypeException;

/**
 * Moves values between org.json's types and the map and list views of this package: objects and
 * arrays are wrapped as JsonObjectMap and JsonArrayList, and JSON null is Java null.
 */
final class JsonValues {
    private JsonValues() {
    }

    /**
     * Strings, numbers and booleans pass through unchanged; JSON null is the only value turned
     * into something else.
     */
    static Object wrap(Object value) {
        if (value instanceof JSONObject) {
            return new JsonObjectMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return new JsonArrayList((JSONArray) value);
        } else if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }

    static Object unwrap(Object value) {
        // Java null must become JSONObject.NULL, because org.json treats putting null as removing
        // the key.
        if (value == null) {
            return JSONObject.NULL;
        } else if (value instanceof JsonObjectMap) {
            return ((JsonObjectMap) value).object;
        } else if (value instanceof JsonArrayList) {
            return ((JsonArrayList) value).array;
        } else if (value instanceof Map<?, ?>) {
            JsonObjectMap map = new JsonObjectMap();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(e.getKey()), e.getValue());
            }
            return map.object;
        } else if (value instanceof Iterable<?>) {
            JsonArrayList list = new JsonArrayList();
            for (Object item : (Iterable<?>) value) {
                list.add(item);
            }
            return list.array;
        }
        return value;
    }

    static Object getAt(JSONArray array, int index) {
        // Bounds are checked here because opt answers null out of range, and wrap would then pass
        // that on as if a JSON null were stored there.
        if (index < 0 || index >= array.length()) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + array.length());
        }
        return wrap(array.opt(index));
    }

    static Object getValue(JSONObject object, String key) throws JsonKeyException {
        // has tells a missing key from a key mapped to JSON null; after wrap, both would read as
        // null.
        if (!object.has(key)) {
            throw new JsonKeyException(key);
        }
        return wrap(object.opt(key));
    }

    static void putValue(JSONObject object, String key, Object value) throws JSONException {
        object.put(key, unwrap(value));
    }

    /**
     * The as* helpers only check and cast and never convert, so "5" is not a number and 5 is not a
     * string.
     */
    static JsonObjectMap asObject(String context, Object value) throws JsonTypeException {
        if (value instanceof JsonObjectMap) {
            return (JsonObjectMap) value;
        }
        throw new JsonTypeException(context, "object", value);
    }

    static String asString(String context, Object value) throws JsonTypeException {
        if (value instanceof String) {
            return (String) value;
        }
        throw new JsonTypeException(context, "string", value);
    }

    static Number asNumber(String context, Object value) throws JsonTypeException {
        if (value instanceof Number) {
            return (Number) value;
        }
        throw new JsonTypeException(context, "number", value);
    }
}
