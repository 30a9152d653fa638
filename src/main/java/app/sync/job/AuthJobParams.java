/*
 * Serializable holder of the four inputs create needs: account UUID, account type, login mode and
 * credentials. create copies them into the job unchanged.
 */
package app.sync.job;

import java.io.Serializable;
import java.util.UUID;

import sm.sync.AccountType;
import sm.sync.LoginMode;
import sm.sync.ValueBase;

public class AuthJobParams implements Serializable {
    /**
     * Passed to the base job as its id.
     */
    public final UUID uuid;
    public final AccountType accountType;
    public final LoginMode authMode;
    public final ValueBase credentials;

    public AuthJobParams(UUID uuid, AccountType accountType,
                         LoginMode authMode,
                         ValueBase credentials) {
        this.uuid = uuid;
        this.accountType = accountType;
        this.authMode = authMode;
        this.credentials = credentials;
    }
}
