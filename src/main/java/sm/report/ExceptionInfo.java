/*
 * An immutable snapshot. of records the throwable's runtime class, so a subclass is named by its
 * own class; message may be null.
 */
package sm.report;

/**
 * The class name and message of an exception, kept after the exception itself is gone.
 */
public class ExceptionInfo {
    public final String name;
    public final String message;

    public ExceptionInfo(String name, String message) {
        this.name = name;
        this.message = message;
    }

    public static ExceptionInfo of(Throwable t) {
        return new ExceptionInfo(t.getClass().getName(), t.getMessage());
    }
}
