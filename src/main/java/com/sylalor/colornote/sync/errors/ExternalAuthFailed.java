/*
 * Typed error for RPC code 443, delivered through its Listener when the job's listener implements
 * that interface.
 */
package com.sylalor.colornote.sync.errors;

import sm.rpc.RemoteException2;

public class ExternalAuthFailed extends ColorNoteRpcError {

    private static final long serialVersionUID = 6006958182060277420L;

    public interface Listener {
        void onError(ExternalAuthFailed exception);
    }

    public ExternalAuthFailed(RemoteException2 error) {
        super(error);
    }

}
