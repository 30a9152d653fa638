/*
 * One log line: a timestamp, message text and optional exception details, encoded by
 * LogEntryCodec.
 */
package sm.sync;

import sm.report.ExceptionInfo;

public class LogEntry {
    public final AccountTime timestamp;
    public final String message;
    public final ExceptionInfo exception;

    public LogEntry(AccountTime timestamp, String message, ExceptionInfo exception) {
        this.timestamp = timestamp;
        this.message = message;
        this.exception = exception;
    }
}
