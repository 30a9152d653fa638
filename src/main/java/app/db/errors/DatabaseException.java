/*
 * Checked exception for database failures, carrying a message and optionally the underlying cause.
 */
package app.db.errors;

public class DatabaseException extends Exception {

	private static final long serialVersionUID = -8783658953515471260L;

	public DatabaseException(String message) {
        super(message);
    }
    public DatabaseException(String message, Throwable cause) {
    	super(message, cause);
    }

}
