/*
 * Checked exception whose unexpectedAccountId tells its two uses apart: null for the no-argument
 * form, or the id of the local account that was found.
 */
package com.sylalor.colornote.sync.errors;

public class UnexpectedLocalAccountException extends Exception {

    private static final long serialVersionUID = 3563710859278507387L;
    /**
     * Boxed Long so the no-argument constructor can leave it null.
     */
    public final Long unexpectedAccountId;

    public UnexpectedLocalAccountException() {
        super("Login: Local account should exists");
        unexpectedAccountId = null;
    }

    public UnexpectedLocalAccountException(long accountId) {
        super("Sign Up/Sign In: Unexpected local account is detected");
        unexpectedAccountId = accountId;
    }

}
