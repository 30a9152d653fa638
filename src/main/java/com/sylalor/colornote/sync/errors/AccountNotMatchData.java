/*
 * Immutable pair of the account id and authentication id carried by an account-mismatch error.
 */
package com.sylalor.colornote.sync.errors;

public class AccountNotMatchData {
    public final long accountId;
    public final String authenticationId;

    public AccountNotMatchData(long accountId, String authenticationId) {
        this.accountId = accountId;
        this.authenticationId = authenticationId;
    }
}
