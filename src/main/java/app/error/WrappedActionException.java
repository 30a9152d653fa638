package app.error;

/**
 * ActionException that wraps a cause.
 */
public class WrappedActionException extends ActionException {

    /**
     * ActionException constructor
     *
     * @param cause The instance of the throwable that generated the action exception.
     */
    public WrappedActionException(Throwable cause) {
        // The cause is passed up unchanged.
        super(cause);
    }
}
