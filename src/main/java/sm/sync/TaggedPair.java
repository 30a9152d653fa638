/*
 * Generic key and value pair, with helpers that turn a list of pairs into a map and a map into a
 * list of pairs.
 */
package sm.sync;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaggedPair<T, O> implements Serializable {
    public final T key;
    public final O value;

    public TaggedPair(T key, O value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Later pairs with the same key replace earlier ones, so [(a,1), (a,2)] gives {a=2}.
     */
    public static <T, O> HashMap<T, O> toMap(Iterable<TaggedPair<T, O>> taggedObjects) {
        HashMap<T, O> map = new HashMap<T, O>();
        for(TaggedPair<T, O> tx : taggedObjects) {
            map.put(tx.key, tx.value);
        }
        return map;
    }

    /**
     * Rejects a null key or null value with IllegalArgumentException, the value error carrying the
     * key; list order follows the map's key order.
     */
    public static <T, O> List<TaggedPair<T, O>> toList(Map<T, O> map) {
        List<TaggedPair<T, O>> list = new ArrayList<TaggedPair<T, O>>();
        for(T key : map.keySet()) {
            O value = map.get(key);
            if (key == null) throw new IllegalArgumentException();
            if (value == null) throw new IllegalArgumentException(""+key);
            list.add(new TaggedPair<T, O>(key, value));
        }
        return list;
    }

    @Override
    public String toString() {
        return String.format("TaggedObject(%s %s)", key, value);
    }
}
