/*
 * Converts TimedEntry subtypes to and from string-keyed maps, using id, version and time keys
 * supplied by the subclass. Parsing reads the id, then the version, then the time, and passes them
 * with the whole map to the subclass's create. Formatting writes name under the id key and kind
 * under the version key. A null time key skips the time in both directions.
 */
package sm.sync;

import java.util.Map;

import sm.converter.MapRecordConverter;

abstract class AbstractRecordMapper<V extends TimedEntry> extends MapRecordConverter<V> {

    private final String idKey;

    final String versionKey;

    private final String timeKey;

    AbstractRecordMapper(String idKey, String versionKey, String timeKey) {
        this.idKey = idKey;
        this.versionKey = versionKey;
        this.timeKey = timeKey;
    }

    /**
     * Returns null instead of failing when no time key was configured or the stored string does
     * not parse.
     */
    private AccountTime readTime(Map<String, Object> map) {
        if (timeKey == null) {
            return null;
        }
        String stringTime = get(map, timeKey, String.class);
        try {
            return RepositoryCodec.INSTANCE.parse(stringTime);
        } catch (SyncProtocolException e) {
            return null;
        }
    }

    @Override
    public void formatNotNull(V record, Map<String, Object> map) {
        map.put(idKey, record.name);
        map.put(versionKey, record.kind);
        if (timeKey != null) {
            put(map, timeKey, record.time, RepositoryCodec.INSTANCE);
        }
    }

    @Override
    public V parseNotNull(Map<String, Object> map) throws Exception {
        String modifiedId = readId(map);
        int version = readVersion(map);
        AccountTime time = readTime(map);
        return create(modifiedId, version, time, map);
    }

    public abstract V create(String id, int version, AccountTime time, Map<String, Object> map)
            throws Exception;

    public String readId(Map<String, Object> map) throws Exception {
        return require(map, idKey, String.class);
    }

    /**
     * A missing or non-numeric version reads as 0 rather than rejecting the record, and a stored
     * 3.9 becomes 3 through intValue.
     */
    public int readVersion(Map<String, Object> map) {
        try {
            return require(map, versionKey, Number.class).intValue();
        } catch(Exception e1) {
            return 0;
        }
    }
}
