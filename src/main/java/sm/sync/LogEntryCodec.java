/*
 * Encodes a LogEntry as a map with timestamp millis, message and nested exception info, and
 * rebuilds it from such a map.
 */
package sm.sync;

import java.util.Map;

import sm.converter.MapRecordConverter;
import sm.report.ExceptionInfo;
import sm.report.ExceptionInfoCodec;

public class LogEntryCodec extends MapRecordConverter<LogEntry> {
    private final MapRecordConverter<ExceptionInfo> exceptionCodec = new ExceptionInfoCodec();

    @Override
    public void formatNotNull(LogEntry obj, Map<String, Object> doc) {
        // The timestamp is stored as plain milliseconds, so the map holds a number, not an
        // AccountTime.
        put(doc, "timestamp", obj.timestamp.millis);
        put(doc, "message", obj.message);
        put(doc, "exception", obj.exception, exceptionCodec);
    }

    @Override
    public LogEntry parseNotNull(Map<String, Object> doc) throws Exception {
        // Accepts any Number, so an Integer or Double from a JSON decoder works; a fractional
        // value is truncated, so 1500.7 becomes 1500.
        long millis = require(doc, "timestamp", Number.class).longValue();
        AccountTime timestamp = new AccountTime(millis);
        String message = require(doc, "message", String.class);
        // Exception is optional on parse, since format writes whatever the entry holds.
        ExceptionInfo exception = doc.get("exception") == null ? null : require(doc, "exception", exceptionCodec);
        return new LogEntry(timestamp, message, exception);
    }
}
