/*
 * Streams Java values to a Writer as compact JSON with no whitespace. writeValue picks a method by
 * runtime type and recurses through writeIterable and writeMap. Those two emit their brackets
 * through start and end helpers, which also raise and lower the nesting depth.
 */
package sm.json;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonWriter {
    private final boolean sortKeys;
    private final Writer out;
    /**
     * Goes up at each array or object start and down at its end, so it is zero between complete
     * top-level values.
     */
    private int depth;

    public JsonWriter(Writer out, boolean sortKeys) {
        this.out = out;
        this.sortKeys = sortKeys;
        this.depth = 0;
    }

    private void writeArrayStart() throws IOException {
        this.out.write('[');
        this.depth++;
    }

    private void writeArrayEnd() throws IOException {
        this.depth--;
        this.out.write(']');
    }

    private void writeComma() throws IOException {
        this.out.write(',');
    }

    private void writeObjectStart() throws IOException {
        this.out.write('{');
        this.depth++;
    }

    private void writeObjectEnd() throws IOException {
        this.depth--;
        this.out.write('}');
    }

    /**
     * A key of any type becomes a JSON string through toString, so an Integer key 5 is written as
     * "5".
     */
    private void writeEntry(Object key, Object value) throws IOException {
        writeString(key.toString());
        this.out.write(':');
        writeValue(value);
    }

    public void writeNull() throws IOException {
        this.out.write("null");
    }

    public void writeIterable(Iterable<?> a) throws IOException {
        writeArrayStart();
        Iterator<?> i = a.iterator();
        // The first element gets no comma and each later one is preceded by one, so 1, 2, 3
        // becomes [1,2,3] and an empty iterable gives [].
        if (i.hasNext()) {
            writeValue(i.next());
        }
        while (i.hasNext()) {
            writeComma();
            writeValue(i.next());
        }
        writeArrayEnd();
    }

    public void writeBoolean(boolean b) throws IOException {
        if (b) {
            this.out.write("true");
        } else {
            this.out.write("false");
        }
    }

    public void writeNumber(Number n) throws IOException {
        String s;
        try {
            // org.json rejects non-finite numbers such as NaN with JSONException, which is
            // rethrown as IllegalArgumentException.
            s = JSONObject.numberToString(n);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        this.out.write(s);
    }

    public void writeMap(Map<?, ?> obj) throws IOException {
        writeObjectStart();
        // Sorting copies the keys into a TreeSet with natural ordering, so all keys must be
        // mutually comparable, for example all Strings; values are still fetched from the original
        // map.
        Set<?> keys = this.sortKeys ? new TreeSet<Object>(obj.keySet()) : obj.keySet();
        Iterator<?> i = keys.iterator();
        if (i.hasNext()) {
            Object key = i.next();
            writeEntry(key, obj.get(key));
        }
        while (i.hasNext()) {
            writeComma();
            Object key = i.next();
            writeEntry(key, obj.get(key));
        }
        writeObjectEnd();
    }

    public void writeString(String str) throws IOException {
        String s = JSONObject.quote(str);
        this.out.write(s);
    }

    /**
     * The checks run in this order, so an object that is both Iterable and Map is written as an
     * array. JsonArrayList and JsonObjectMap are written through the Iterable and Map branches,
     * and any type not listed is rejected.
     */
    public void writeValue(Object obj) throws IOException {
        if (obj == null) {
            writeNull();
        } else if (obj instanceof Boolean) {
            writeBoolean((Boolean) obj);
        } else if (obj instanceof Number) {
            writeNumber((Number) obj);
        } else if (obj instanceof String) {
            writeString((String) obj);
        } else if (obj instanceof Iterable<?>) {
            writeIterable((Iterable<?>) obj);
        } else if (obj instanceof Map<?, ?>) {
            writeMap((Map<?, ?>) obj);
        } else {
            throw new IllegalArgumentException(String.format("%s (class: %s)", obj, obj.getClass()));
        }
    }
}
