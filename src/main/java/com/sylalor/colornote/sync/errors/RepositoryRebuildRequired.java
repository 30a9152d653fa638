/*
 * Typed error for RPC code 447; dispatch calls its Listener only if the job's listener also
 * implements it.
 */
package com.sylalor.colornote.sync.errors;

import sm.rpc.RemoteException2;

public class RepositoryRebuildRequired extends ColorNoteRpcError {

    private static final long serialVersionUID = 7325471085360852407L;

    public interface Listener {
        void onError(RepositoryRebuildRequired exception);
    }

    public RepositoryRebuildRequired(RemoteException2 error) {
        super(error);
    }

}
