/*
 * Formatting and parsing share eight keys; the date field is stored under when, and repeatEnd
 * under repeat_end. Parsing requires every key. The integer fields are read as any Number and
 * narrowed with intValue, so a JSON 2.0 and a 2.7 both become 2.
 */
package sm.sync;

import java.util.Map;

import sm.converter.MapRecordConverter;

/**
 * Map form of a NoteReminder, with times written through RepositoryCodec.
 */
public class ReminderJsonMapper extends MapRecordConverter<NoteReminder> {

    /**
     * One shared instance is used for all four time fields, in both directions.
     */
    private final RepositoryCodec timeMapper = RepositoryCodec.INSTANCE;

    @Override
    public void formatNotNull(NoteReminder reminder, Map<String, Object> map) {
        put(map, "type", reminder.type);
        put(map, "when", reminder.date, timeMapper);
        put(map, "base", reminder.base, timeMapper);
        put(map, "last", reminder.last, timeMapper);
        put(map, "option", reminder.option);
        put(map, "repeat", reminder.repeat);
        put(map, "duration", reminder.duration);
        put(map, "repeat_end", reminder.repeatEnd, timeMapper);
    }

    @Override
    public NoteReminder parseNotNull(Map<String, Object> map) throws Exception {
        int type = require(map, "type", Number.class).intValue();

        AccountTime when = require(map, "when", timeMapper);
        AccountTime base = require(map, "base", timeMapper);
        AccountTime last = require(map, "last", timeMapper);
        int option = require(map, "option", Number.class).intValue();
        int repeat = require(map, "repeat", Number.class).intValue();
        int duration = require(map, "duration", Number.class).intValue();
        AccountTime repeatEnd = require(map, "repeat_end", timeMapper);
        // The argument order matches the one ReminderRowMapper uses, so both sources build
        // NoteReminder the same way.
        return new NoteReminder(type, when, base, last, option, repeat, duration, repeatEnd);
    }
}
