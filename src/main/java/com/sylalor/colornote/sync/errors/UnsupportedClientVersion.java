/*
 * Typed error for RPC code 448; dispatch reaches onError only if the job's listener implements
 * this Listener.
 */
package com.sylalor.colornote.sync.errors;

import sm.rpc.RemoteException2;

public class UnsupportedClientVersion extends ColorNoteRpcError {

    private static final long serialVersionUID = -8303050972783043872L;

    public interface Listener {
        void onError(UnsupportedClientVersion exception);
    }

    public UnsupportedClientVersion(RemoteException2 error) {
        super(error);
    }
}
