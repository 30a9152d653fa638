/*
 * Converts NoteFields to and from the sync map. The int columns become numbers, the two dates go
 * through RepositoryCodec, and the reminder is nested through ReminderJsonMapper. Every key is
 * read with require on parsing, the reminder included.
 */
package sm.sync;

import java.util.Map;

import sm.converter.MapRecordConverter;

/**
 * Map form of a note's synced metadata; the reminder is a nested map.
 */
public class SyncListsFormat extends MapRecordConverter<NoteFields> {
    private final RepositoryCodec timeCodec = RepositoryCodec.INSTANCE;
    private final ReminderJsonMapper reminderCodec = new ReminderJsonMapper();

    @Override
    public void formatNotNull(NoteFields fields, Map<String, Object> map) {
        put(map, "space", fields.space);
        put(map, "status", fields.status);
        put(map, "folder_id", fields.folderId);
        put(map, "importance", fields.importance);
        put(map, "active_state", fields.activeState);
        put(map, "type", fields.type);
        put(map, "color_index", fields.colorIndex);
        // The keys differ from the database column names: created_date and minor_modified_date are
        // sent as created and minor_modified.
        put(map, "created", fields.createdDate, timeCodec);
        put(map, "minor_modified", fields.minorModifiedDate, timeCodec);
        put(map, "note_type", fields.noteType);
        put(map, "reminder", fields.reminder, reminderCodec);
    }

    @Override
    public NoteFields parseNotNull(Map<String, Object> map) throws Exception {
        return new NoteFields(number(map, "space"), number(map, "status"), number(map, "folder_id"),
                number(map, "importance"), number(map, "active_state"), number(map, "type"),
                number(map, "color_index"), require(map, "created", timeCodec),
                require(map, "minor_modified", timeCodec), number(map, "note_type"),
                require(map, "reminder", reminderCodec));
    }

    private int number(Map<String, Object> map, String key) throws SyncProtocolException {
        // Accepts any Number and narrows it to int, so a long or double from JSON is truncated.
        return require(map, key, Number.class).intValue();
    }
}
