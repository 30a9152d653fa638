/*
 * Unchecked exception for storage failures, created with a message only.
 */
package app.db.errors;

public class RuntimeStorageException extends RuntimeException {

    private static final long serialVersionUID = -7724935340396483553L;

    public RuntimeStorageException(String message) {
        super(message);
    }

}
