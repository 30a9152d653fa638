/*
 * Wraps a remote error as a typed error with no Listener interface of its own.
 */
package com.sylalor.colornote.sync.errors;

import sm.rpc.RemoteException2;

public class DeviceNotFound extends ColorNoteRpcError {

    public DeviceNotFound(RemoteException2 error) {
        super(error);
    }
}
