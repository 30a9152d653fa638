/*
 * Adds an integer error code to the message and Intent of IntentException.
 */
package app.security;

import android.content.Intent;

public class ErrorResolutionException extends IntentException
{
    private final int errorCode;

    public ErrorResolutionException(int errorCode, String message, Intent intent)
    {
        super(message, intent);
        this.errorCode = errorCode;
    }
}
