package sm.sync;

import java.util.Map;

import sm.converter.Converter;
import sm.converter.MapRecordConverter;

/**
 * Converts Envelope to and from a single flat map. Texts, lists and notes all write into, and read
 * from, the same map, so their keys must not collide.
 */
public class SyncDataFormat<T>
        extends MapRecordConverter<Envelope<T>> {

    private final UuidRevisionMapper textFormat = new UuidRevisionMapper();

    private final SyncListsFormat listFormat = new SyncListsFormat();

    private final NoteSerializer<T> entryFormat;

    public SyncDataFormat(Converter<?, T> bodyFormat) {
        this.entryFormat = new NoteSerializer<T>(bodyFormat);
    }

    @Override
    public void formatNotNull(Envelope<T> data, Map<String, Object> out) {
        this.textFormat.formatNotNull(data.uuidRevision, out);
        this.listFormat.formatNotNull(data.values, out);
        this.entryFormat.formatNotNull(data.payload, out);
    }

    @Override
    public Envelope<T> parseNotNull(Map<String, Object> in)
            throws Exception {
        UuidRevision texts =
                this.textFormat.parseNotNull(in);
        NoteFields lists =
                this.listFormat.parseNotNull(in);
        NoteContent<T> notes =
                this.entryFormat.parseNotNull(in);
        Envelope<T> i =
                new Envelope<T>(texts, lists, notes);
        return i;
    }
}
