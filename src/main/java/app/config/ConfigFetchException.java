package app.config;

/**
 * Exception for Config Fetch errors.
 */
public class ConfigFetchException extends ConfigException {

    /**
     * Constructs a new exception with the specified detail message.
     *
     * @param message The detail message (which is saved for later retrieval by the {@link #getMessage()}
     *                method).
     */
    public ConfigFetchException(String message) {
        // Passes the message up to ConfigException.
        super(message);
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     *
     * @param message The detail message (which is saved for later retrieval by the {@link #getMessage()}
     *                method).
     * @param cause   The cause (which is saved for later retrieval by the {@link #getCause()} method).
     */
    public ConfigFetchException(String message, Throwable cause) {
        // Passes message and cause up to ConfigException.
        super(message, cause);
    }
}
