/*
 * String-joining helpers that write each part as StringBuilder.append renders it.
 */
package app.notify;

import java.util.Arrays;

/**
 * Joining helpers for SQL, log and header text.
 */
public final class Strings {
    private Strings() {
    }

    /** The parts' text with the separator between them; a null part is written "null". */
    public static String join(String separator, Iterable<?> parts) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // Example: separator ", " over a, null, b gives "a, null, b"; an empty iterable gives the
        // empty string.
        for (Object part : parts) {
            if (!first) {
                sb.append(separator);
            }
            sb.append(part);
            first = false;
        }
        return sb.toString();
    }

    /** A null array joins to "null", as a log of missing arguments shows. */
    public static String join(String separator, String... parts) {
        // Arrays.asList wraps the array without copying, and a null entry inside it still joins as
        // "null".
        return parts == null ? "null" : join(separator, Arrays.asList(parts));
    }

    public static String parenthesize(String text) {
        // A null text gives "(null)".
        return "(" + text + ")";
    }
}
