/*
 * Static logging helpers over a single java.util.logging logger, plus assertion helpers that send
 * an error report instead of throwing.
 */
package app.notify;

import java.util.logging.Level;
import java.util.logging.Logger;

import sm.log.ErrorReporter;

public class DebugLog {
    private static final Logger logger = Logger.getLogger("ColorNote.DebugLog");

    public static void log(String message) {
        logger.info(message);
    }

    public static void debug(String message) {
        logger.fine(message);
    }

    public static void error(String message) {
        logger.severe(message);
    }

    /** Logs the call stack that reached this point. */
    public static void trace() {
        // The Throwable is created only to carry the current stack trace into the log record.
        logger.log(Level.INFO, "trace", new Throwable("STACKTRACE"));
    }

    public static void noop(String s) {}

    public static void assertTrue(boolean condition) {
        // A false condition does not stop execution: a report is sent and control returns to the
        // caller.
        if (!condition) {
            fail();
        }
    }

    public static void fail() {
        failWithMessage(null);
    }

    public static void failWithMessage(String message) {
        // A null message becomes empty, so the report detail reads just "msg:".
        if (message == null) {
            message = "";
        }
        ErrorReporter.defaultReport()
                .title("ASSERT NOT REACHABLE").withStackTrace()
                .detail("msg:" + message).send();
    }
}
