/*
 * Typed error for RPC code 550, wrapping the remote error with no extra data accessors.
 */
package com.sylalor.colornote.sync.errors;

import sm.rpc.RemoteException2;

public class AccountRedirection extends ColorNoteRpcError {

    public interface Listener {
        void onError(AccountRedirection exception);
    }

    public AccountRedirection(RemoteException2 error) {
        super(error);
    }

}
