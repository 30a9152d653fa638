/*
 * Base for typed RPC errors; it keeps the originating RemoteException2 and uses its error message
 * as the exception message.
 */
package com.sylalor.colornote.sync.errors;

import sm.rpc.RemoteException2;

public class ColorNoteRpcError extends Exception {

    private static final long serialVersionUID = 4460001770567208483L;

    /**
     * Null when built from a plain message.
     */
    protected RemoteException2 error;

    public ColorNoteRpcError(String message) {
        super(message);
    }

    public ColorNoteRpcError(RemoteException2 error) {
        super(error.getErrorMessage());
        this.error = error;
    }

}
