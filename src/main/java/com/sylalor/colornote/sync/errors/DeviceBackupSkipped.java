/*
 * Wraps a remote error as a typed error; it declares no Listener interface.
 */
package com.sylalor.colornote.sync.errors;

import sm.rpc.RemoteException2;

public class DeviceBackupSkipped extends ColorNoteRpcError {

    public DeviceBackupSkipped(RemoteException2 error) {
        super(error);
    }
}
