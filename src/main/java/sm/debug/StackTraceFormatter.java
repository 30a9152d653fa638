/*
 * Captures as a String what printStackTrace writes, cause chain included; the throwable must not
 * be null.
 */
package sm.debug;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A throwable's stack trace as text.
 */
public class StackTraceFormatter {
    public String formatNotNull(Throwable throwable) {
        StringWriter out = new StringWriter();
        throwable.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
