/*
 * Recursively builds new HashMaps and ArrayLists from an org.json tree, depth first, so callers
 * can work with standard collections without org.json types.
 */
package sm.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns a parsed org.json value into plain Java values: objects become HashMaps, arrays
 * ArrayLists and JSON null null; strings, numbers and booleans stay.
 */
class JsonValueConverter {
    Object convert(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<String, Object>();
            // Key order is lost because HashMap keeps none; a key mapped to JSON null stays in the
            // map with a null value.
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, convert(object.get(key)));
            }
            return map;
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            // Presized to the array length; JSON null elements become null entries, so the list is
            // always as long as the array.
            List<Object> list = new ArrayList<Object>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i)));
            }
            return list;
        } else if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }
}
