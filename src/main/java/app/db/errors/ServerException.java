/*
 * Checked exception for server-side failures, built either from a message or by wrapping another
 * throwable.
 */
package app.db.errors;

public class ServerException extends Exception {

    private static final long serialVersionUID = 7916365976869443496L;

    public ServerException(String detailMessage) {
        super(detailMessage);
    }

    public ServerException(Throwable e) {
        super(e);
    }

}
