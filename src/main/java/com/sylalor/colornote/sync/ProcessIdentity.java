/*
 * Bundles a fresh random UUID with the current process id and an AccountTime.now() value taken at
 * creation. schedule uses only its uuid, as the task's id.
 */
package com.sylalor.colornote.sync;

import android.os.Process;

import java.util.UUID;

import sm.sync.AccountTime;

class ProcessIdentity {
    final UUID uuid;
    final Integer pid;
    final AccountTime appInfo;

    ProcessIdentity(UUID uuid, Integer pid, AccountTime appInfo) {
        this.uuid = uuid;
        this.pid = pid;
        this.appInfo = appInfo;
    }

    static public ProcessIdentity create() {
        UUID id = UUID.randomUUID();
        int pid = Process.myPid();
        AccountTime appInfo = AccountTime.now();
        return new ProcessIdentity(id, pid, appInfo);
    }
}
