package app.error;

/**
 * Exception base class for action exceptions.
 */
public class ActionException extends Exception {


    /**
     * ActionException constructor
     */
    public ActionException() {
        // Exception with no message and no cause.
        super();
    }

    /**
     * constructor
     *
     * @param e A throwable instance
     */
    public ActionException(Throwable e) {
        // Cause becomes the exception's cause and supplies its message.
        super(e);
    }
}
