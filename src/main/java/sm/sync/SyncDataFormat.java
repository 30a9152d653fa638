package sm.sync;

import java.util.Map;

import sm.converter.Converter;
import sm.converter.MapRecordConverter;

/**
 * Converts SyncData to and from a single flat map. Texts, lists and notes all write into, and read
 * from, the same map, so their keys must not collide.
 */
public class SyncDataFormat<T>
        extends MapRecordConverter<SyncData<T>> {

    private final SyncTextsFormat textFormat = new SyncTextsFormat();

    private final SyncListsFormat listFormat = new SyncListsFormat();

    private final NoteSerializer<T> entryFormat;

    public SyncDataFormat(Converter<?, T> bodyFormat) {
        this.entryFormat = new NoteSerializer<T>(bodyFormat);
    }

    @Override
    public void formatNotNull(SyncData<T> data, Map<String, Object> out) {
        this.textFormat.formatNotNull(data.texts, out);
        this.listFormat.formatNotNull(data.lists, out);
        this.entryFormat.formatNotNull(data.notes, out);
    }

    @Override
    public SyncData<T> parseNotNull(Map<String, Object> in)
            throws Exception {
        SyncTexts texts =
                this.textFormat.parseNotNull(in);
        SyncLists lists =
                this.listFormat.parseNotNull(in);
        SyncNotes<T> notes =
                this.entryFormat.parseNotNull(in);
        SyncData<T> i =
                new SyncData<T>(texts, lists, notes);
        return i;
    }
}
