/*
 * Typed error for RPC code 441; listeners implement its Listener to be told when this code
 * arrives.
 */
package com.sylalor.colornote.sync.errors;

import sm.rpc.RemoteException2;

public class AlreadyInUse extends ColorNoteRpcError {

    public interface Listener {
        void onError(AlreadyInUse exception);
    }

    private static final long serialVersionUID = 6051525333101886884L;

    public AlreadyInUse(RemoteException2 error) {
        super(error);
    }

}
