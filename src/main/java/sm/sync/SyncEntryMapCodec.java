/*
 * Builds a converter between a SyncEntry tagged with its row id and one flat map. SyncDataFormat
 * handles the uuid, revision, metadata and body, and the row id is added under "id".
 */
package sm.sync;

import java.util.Map;

import sm.converter.Converter;
import sm.converter.NullSafeConverter;

/**
 * Map form of one check-in: the note's local row id under "id", then its uuid and revision,
 * metadata and body in one flat map as SyncDataFormat writes them.
 */
public class SyncEntryMapCodec<T> {
    private final SyncDataFormat<T> dataFormat;

    public SyncEntryMapCodec(Converter<?, T> bodyConverter) {
        this.dataFormat = new SyncDataFormat<T>(bodyConverter);
    }

    public NullSafeConverter<Map<String, Object>, TaggedPair<Long, SyncEntry<T>>> createConverter() {
        return new NullSafeConverter<Map<String, Object>, TaggedPair<Long, SyncEntry<T>>>() {
            @Override
            public Map<String, Object> formatNotNull(TaggedPair<Long, SyncEntry<T>> pair) {
                SyncEntry<T> entry = pair.value;
                Map<String, Object> map = dataFormat.createMap();
                dataFormat.formatNotNull(new Envelope<T>(entry.account, entry.note, entry.data), map);
                // The id is put after SyncDataFormat fills the map, so it replaces any "id" value
                // the format wrote.
                map.put("id", pair.key);
                return map;
            }

            @Override
            public TaggedPair<Long, SyncEntry<T>> parseNotNull(Map<String, Object> map) throws Exception {
                // The id may be any Number and is widened to long.
                long id = dataFormat.require(map, "id", Number.class).longValue();
                Envelope<T> envelope = dataFormat.parseNotNull(map);
                // The parsed id serves both as the pair's key and as the entry's first constructor
                // argument.
                return new TaggedPair<Long, SyncEntry<T>>(id,
                        new SyncEntry<T>(id, envelope.uuidRevision, envelope.values, envelope.payload));
            }
        };
    }
}
