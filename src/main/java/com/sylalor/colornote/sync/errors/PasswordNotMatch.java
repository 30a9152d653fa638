/*
 * Wraps a remote error as the password mismatch error and reads the server's sign-in provider
 * suggestion from its error data.
 */
package com.sylalor.colornote.sync.errors;

import java.util.Map;

import sm.rpc.RemoteException2;
import sm.sync.AccountType;

/**
 * Error code 444, routed by SyncJob to a PasswordNotMatch.Listener. The server may name, under
 * "auth_suggest", the provider the address signs in with instead of a password.
 */
public class PasswordNotMatch extends ColorNoteRpcError {

    private static final long serialVersionUID = 2316054807751162741L;

    public interface Listener {
        void onError(PasswordNotMatch exception);
    }

    public PasswordNotMatch(RemoteException2 error) {
        super(error);
    }

    /** The provider to sign in with instead, or null. */
    public AccountType getAuthSuggest() {
        // error is the wrapped RemoteException2. Data that is not a map, or an auth_suggest that
        // is missing or not a string, yields null.
        Object data = error.getErrorData();
        if (!(data instanceof Map)) {
            return null;
        }
        Object suggest = ((Map<?, ?>) data).get("auth_suggest");
        return suggest instanceof String ? AccountType.fromValue((String) suggest) : null;
    }
}
