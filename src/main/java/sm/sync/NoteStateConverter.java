/*
 * Maps a note's state word to a two-element int array, and back. Parsing looks the word up in two
 * tables. The secondary table gives value[0] (0, 16, 32 or 256), and the primary table gives
 * value[1], which is 16 only for "archived". Formatting reverses this: it checks value[0] first
 * and reads value[1] only when value[0] is 0.
 */
package sm.sync;

import java.util.HashMap;

import sm.converter.NullSafeConverter;

public class NoteStateConverter extends NullSafeConverter<String, int[]> {

    private final HashMap<String, Integer> primaryValues = primaryMap();
    private final HashMap<String, Integer> secondaryValues = secondaryMap();

    private static HashMap<String, Integer> primaryMap() {
        HashMap<String, Integer> map = new HashMap<>();
        map.put("normal", 0);
        map.put("archived", 16);
        map.put("recyclebin", 0);
        map.put("deleted", 0);
        map.put("hidden", 0);
        return map;
    }

    private static HashMap<String, Integer> secondaryMap() {
        HashMap<String, Integer> map = new HashMap<>();
        map.put("normal", 0);
        map.put("archived", 0);
        map.put("recyclebin", 16);
        map.put("deleted", 32);
        map.put("hidden", 256);
        return map;
    }

    /**
     * An unknown word throws SyncProtocolException carrying that word, so parse rejects anything
     * outside the five keys.
     */
    private Integer secondaryValue(String src) throws SyncProtocolException {
        Integer ret = secondaryValues.get(src);
        if (ret == null) throw new SyncProtocolException(src);
        return ret;
    }

    private Integer primaryValue(String src) throws SyncProtocolException {
        Integer ret = primaryValues.get(src);
        if (ret == null) throw new SyncProtocolException(src);
        return ret;
    }

    // value[0] holds the deletion/visibility state, value[1] the archive state
    @Override
    public String formatNotNull(int[] value) {
        int state = value[0];
        int archiveState = value[1];
        switch (state) {
            case 0:
                // Example: {0, 16} gives "archived" and {0, 0} gives "normal", while {16, 16}
                // gives "recyclebin" because a non-zero value[0] decides first.
                return archiveState == 16 ? "archived" : "normal";
            case 16:
                return "recyclebin";
            case 32:
                return "deleted";
            case 256:
                return "hidden";
        }
        // Any other value[0], such as 8, falls back to "normal".
        return "normal";
    }

    @Override
    public int[] parseNotNull(String str) throws SyncProtocolException {
        Integer state = secondaryValue(str);
        Integer archiveState = primaryValue(str);

        return new int[]{ state, archiveState };
    }
}
