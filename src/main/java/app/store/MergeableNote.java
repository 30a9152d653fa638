/*
 * Keeps a note's fields as per-key versioned values inside a JSON tree that can be serialized and
 * reloaded. The root holds T and V set to 1, plus a D object that maps each key to an entry. Each
 * entry holds value V, previous value O, time U, revision R, mode M and B. Reads parse an entry
 * into a VersionedValue copy; writes change that copy and store its JSON back through putEntry, so
 * edits to a copy are lost unless written back. Most accessors synchronize on the instance, but
 * reset, load and toJson do not.
 */
package app.store;

import com.sylalor.colornote.ColorNote;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MergeableNote extends MergeableBase {
    JSONObject root;
    /**
     * This is the same object as root's D member; reset and load reassign both together so they
     * stay linked.
     */
    JSONObject entries;
    /**
     * In-memory copy of one entry. compareTo orders entries by revision and breaks ties by B.
     */
    static class VersionedValue implements Comparable<VersionedValue> {
        Object value;
        boolean hasValue;
        Object oldValue;
        boolean hasOldValue;
        long updatedAt;
        long revision;
        int mode;
        int colorId;
        VersionedValue(JSONObject o) {
            hasValue = o.has("V");
            value = o.opt("V");
            hasOldValue = o.has("O");
            oldValue = o.opt("O");
            mode = o.optInt("M");
            colorId = o.optInt("B");
            updatedAt = o.optLong("U");
            revision = o.optLong("R");
        }
        VersionedValue() {
        }
        /**
         * Marks the key as having no value while recording the new version data. The old value is
         * captured only when the revision rises, so repeated changes at one revision keep the
         * value from before that revision.
         */
        void applyUpdate(long updatedAt, long revision, int mode, int color) {
            if (revision > this.revision) {
                hasOldValue = hasValue;
                oldValue = value;
            }
            hasValue = false;
            value = null;
            this.mode = mode;
            this.colorId = color;
            this.updatedAt = updatedAt;
            this.revision = revision;
        }

        /**
         * Example: an entry with V "a" at R 3. setValue("b", ..., 4, ...) gives O "a", V "b" and R
         * 4. A further setValue("c", ..., 4, ...) keeps O "a" and sets V to "c".
         */
        void setValue(Object v, long updatedAt, long revision, int mode, int color) {
            if (revision > this.revision) {
                hasOldValue = hasValue;
                oldValue = value;
            }
            hasValue = true;
            this.value = v;
            this.mode = mode;
            this.colorId = color;
            this.updatedAt = updatedAt;
            this.revision = revision;
        }

        JSONObject toJson() {
            JSONObject o = new JSONObject();
            try {
                // A value that is present but null is written as JSONObject.NULL so the V key
                // stays and hasValue is still true after a reload.
                if (hasValue) {
                    if (value == null) {
                        o.put("V", JSONObject.NULL);
                    } else {
                        o.put("V", value);
                    }
                }
                if (hasOldValue) {
                    if (oldValue == null) {
                        o.put("O", JSONObject.NULL);
                    } else {
                        o.put("O", oldValue);
                    }
                }
                o.put("U", updatedAt);
                o.put("R", revision);
                o.put("M", mode);
                o.put("B", colorId);
            } catch (JSONException e) {
                ColorNote.logError("JSON Exeption" + e.getMessage());
                e.printStackTrace();
            }
            return o;
        }

        /**
         * The higher revision sorts after the lower: revisions 5 against 7 give -1. On equal
         * revisions, a B of 1 compares U, a B of 2 always returns 1, and any other B throws.
         */
        @Override
        public int compareTo(VersionedValue another) {
            if (revision == another.revision) {
                switch (colorId) {
                case 1:
                    return Long.valueOf(updatedAt).compareTo(another.updatedAt);
                case 2:
                    return 1;
                }
                throw new RuntimeException("Not reachable");
            }
            if (revision < another.revision) {
                return -1;
            }
            return 1;
        }
    }

    public MergeableNote() {
        reset();
    }
    /**
     * Runs applyUpdate on every stored key, which clears all values. putEntry only replaces the
     * values of keys that already exist.
     */
    public synchronized void updateAll(long updatedAt, long revision, int mode, int colorId) {
        Iterator<String> keys = entries.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            updateEntry(key, updatedAt, revision, mode, colorId);
        }
    }
    /**
     * Checks only for the V key, so an entry holding JSON null still counts as having a value.
     */
    public synchronized boolean hasValue(String key) {
        if (entries.has(key) == false) {
            return false;
        }
        try {
            JSONObject o = entries.getJSONObject(key);
            return o.has("V");
        } catch (JSONException e) {
            ColorNote.logError("JSON Exeption" + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    public synchronized VersionedValue getEntry(String key) {
        if (entries.has(key) == false) {
            return null;
        }
        try {
            JSONObject o = entries.getJSONObject(key);
            return new VersionedValue(o);
        } catch (JSONException e) {
            ColorNote.logError("JSON Exeption" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Maps JSONObject.NULL to null, so a stored null, a missing key and a cleared value all look
     * alike here. Use hasValue to tell them apart.
     */
    public synchronized Object getValue(String key) {
        if (entries.has(key) == false) {
            return null;
        }
        try {
            JSONObject o = entries.getJSONObject(key);
            Object v = o.opt("V");
            return v == JSONObject.NULL ? null : v;
        } catch (JSONException e) {
            ColorNote.logError("JSON Exeption" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Replacing both objects discards all entries.
     */
    public void reset() {
        try {
            entries = new JSONObject();
            root = new JSONObject();
            root.put("T", 1);
            root.put("V", 1);
            root.put("D", entries);
        } catch (JSONException e) {
            ColorNote.logError("JSON Exeption" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * True when no entry holds V, including when entries exist but updateEntry or updateAll has
     * cleared them all.
     */
    public synchronized boolean isEmpty() {
        Iterator<String> keys = entries.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (hasValue(key)) {
                return false;
            }
        }
        return true;
    }

    /**
     * If the text does not parse, or it has no D object, the note falls back to an empty tree
     * rather than keeping its earlier content.
     */
    public void load(String json) {
        try {
            root = new JSONObject(json);
            entries = root.getJSONObject("D");
        } catch (JSONException e) {
            reset();
            ColorNote.logError("Load MergeableNote JSON Parse Error" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * When the key is absent a fresh entry is created. It starts at revision 0 with no value, so
     * no O is written for it.
     */
    public synchronized void putValue(String key, Object value, long updatedAt, long revision, int mode, int color) {
        VersionedValue versionedValue = getEntry(key);
        if (versionedValue != null) {
            versionedValue.setValue(value, updatedAt, revision, mode, color);
        } else {
            versionedValue = new VersionedValue();
            versionedValue.setValue(value, updatedAt, revision, mode, color);
        }
        putEntry(key, versionedValue);
    }
    public synchronized void putEntry(String key, VersionedValue versionedValue) {
        try {
            entries.put(key, versionedValue.toJson());
        } catch (JSONException e) {
            ColorNote.logError("JSON Exeption" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Keys that do not exist are ignored rather than created.
     */
    public synchronized void updateEntry(String key, long updatedAt, long revision, int mode, int colorId) {
        VersionedValue versionedValue = getEntry(key);
        if (versionedValue != null) {
            versionedValue.applyUpdate(updatedAt, revision, mode, colorId);
            putEntry(key, versionedValue);
        }
    }

    /**
     * Serializes the whole root in the form that load accepts back.
     */
    public String toJson() {
        return root.toString();
    }
}
