/*
 * Typed error for RPC code 445, the one code whose dispatch writes a log line first.
 */
package com.sylalor.colornote.sync.errors;

import sm.rpc.RemoteException2;

public class UserNotFound extends ColorNoteRpcError {

    private static final long serialVersionUID = -4185472424967940761L;

    public interface Listener {
        void onError(UserNotFound exception);
    }

    public UserNotFound(RemoteException2 error) {
        super(error);
    }
}
