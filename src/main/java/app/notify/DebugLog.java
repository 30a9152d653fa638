package app.notify;

import sm.log.ErrorReporter;

public class DebugLog {
    public static void noop(String s) {}

    public static void assertTrue(boolean condition) {
        if (!condition) {
            fail();
        }
    }

    public static void fail() {
        failWithMessage(null);
    }

    /**
     * Reports the failure and returns without throwing, so the caller keeps running. A null
     * message is sent as an empty "msg:".
     */
    public static void failWithMessage(String message) {
        if (message == null) {
            message = "";
        }
        ErrorReporter.defaultReport()
                .title("ASSERT NOT REACHABLE").withStackTrace()
                .detail("msg:" + message).send();
    }
}
