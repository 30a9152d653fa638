package app.config;

import sm.core.BaseIdentifier;

/**
 * Class used to indicate errors with the config.
 */
public class ConfigException extends BaseIdentifier {

    /**
     * Constructor for ConfigException.
     *
     * @param message String containing the message.
     */
    public ConfigException(String message) {
        // Message is passed to the base identifier type.
        super(message);
    }

    /**
     * Constructor for ConfigException.
     *
     * @param message String containing the message.
     * @param cause   Throwable containing the cause of the exception.
     */
    public ConfigException(String message, Throwable cause) {
        // Keeps the cause alongside the message.
        super(message, cause);
    }
}
