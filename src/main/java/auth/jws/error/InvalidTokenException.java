/*
 * Checked exception that carries only a caller-supplied message.
 */
package auth.jws.error;

public class InvalidTokenException extends Exception {
    public InvalidTokenException(String message) {
        super(message);
    }
}
