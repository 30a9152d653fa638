/*
 * Typed error for RPC code 442 that wraps the remote error and offers a Listener for dispatch.
 */
package com.sylalor.colornote.sync.errors;

import sm.rpc.RemoteException2;

public class BadFields extends ColorNoteRpcError {

    private static final long serialVersionUID = 5541394430453862186L;

    public interface Listener {
        void onError(BadFields exception);
    }

    public BadFields(RemoteException2 error) {
        super(error);
    }
}
