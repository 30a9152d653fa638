/*
 * Exposes a JSONArray as a List that adds to and reads from the wrapped array directly, while
 * AbstractList builds iteration, equality and the other List methods on get and size.
 */
package sm.json;

import java.util.AbstractList;

import org.json.JSONArray;

public class JsonArrayList extends AbstractList<Object> {
    final JSONArray array;

    public JsonArrayList(JSONArray array) {
        this.array = array;
    }

    public JsonArrayList() {
        this(new JSONArray());
    }

    public boolean add(Object object) {
        array.put(JsonValues.unwrap(object));
        return true;
    }

    public Object get(int location) {
        return JsonValues.getAt(array, location);
    }

    public int size() {
        return array.length();
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
