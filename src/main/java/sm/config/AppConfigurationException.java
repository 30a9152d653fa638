/*
 * Unchecked exception for a missing part of the app's setup that keeps the underlying cause; the
 * fixed serialVersionUID keeps its serialized form stable.
 */
package sm.config;

/**
 * The app is set up wrongly (a missing part of its configuration); reported as severe.
 */
public class AppConfigurationException extends RuntimeException {

    private static final long serialVersionUID = -3320476418237101874L;

    public AppConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
