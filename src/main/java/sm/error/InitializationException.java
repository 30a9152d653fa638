/*
 * Unchecked, so callers need not declare it; it keeps the cause from the failed setup step.
 */
package sm.error;

/**
 * Unchecked: a part that the app needs could not be set up.
 */
public class InitializationException extends RuntimeException {
    public InitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
