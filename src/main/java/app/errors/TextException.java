/*
 * Checked exception carrying only a message text, passed to Exception.
 */
package app.errors;

public class TextException extends Exception {
    public TextException(String message) {
        super(message);
    }
}
