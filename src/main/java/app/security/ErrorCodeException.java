package app.security;

/**
 * Exception carrying an error code
 */
public final class ErrorCodeException extends Exception
{
    /**
     * The error code that generated this exception
     */
    public final int errorCode;

    /**
     * Creates a new instance of this class using the passed error code
     *
     * @param errorCode The error code that generated this exception
     */
    public ErrorCodeException(int errorCode)
    {
        super();
        this.errorCode = errorCode;
    }
}
