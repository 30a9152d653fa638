/*
 * Typed error for RPC code 446.
 */
package com.sylalor.colornote.sync.errors;

import sm.rpc.RemoteException2;

public class AuthRequired extends ColorNoteRpcError {

    public interface Listener {
        void onError(AuthRequired exception);
    }

    private static final long serialVersionUID = -3401879374647309191L;

    public AuthRequired(RemoteException2 error) {
        super(error);
    }

    /**
     * No RemoteException2 is kept on this path, so the inherited error field stays null.
     */
    public AuthRequired(String message) {
        super(message);
    }

}
