/*
 * Serializable outcome of a successful auth job, holding the account state and device state of the
 * written account.
 */
package app.sync.job;

import java.io.Serializable;

import sm.sync.AccountStateLocal;
import sm.sync.DeviceState;

public class AuthJobResult implements Serializable {
    public final AccountStateLocal accountData;
    public final DeviceState syncState;

    public AuthJobResult(AccountStateLocal accountData, DeviceState syncState) {
        this.accountData = accountData;
        this.syncState = syncState;
    }
}
