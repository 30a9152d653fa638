/*
 * Typed error for RPC code 440 that reads the account id and authentication id sent in the
 * server's error data.
 */
package com.sylalor.colornote.sync.errors;

import java.util.Map;

import sm.rpc.RemoteException2;
import sm.sync.SyncProtocolException;

public class AccountNotMatch extends ColorNoteRpcError {

    private static final long serialVersionUID = 5520397284687391627L;

    public interface Listener {
        void onError(AccountNotMatch exception);
    }

    public AccountNotMatch(RemoteException2 error) {
        super(error);
    }

    /**
     * Parses the raw error data map again on every call. Missing data or a parse failure becomes
     * IllegalStateException, so getAccountId and getAuthenticationId throw rather than return
     * defaults.
     */
    public AccountNotMatchData getData() {
        @SuppressWarnings("unchecked")
        Map<String, Object> raw = (Map<String, Object>) error.getErrorData();
        if (raw == null) {
            throw new IllegalStateException();
        }
        AccountNotMatchDataFormat format = new AccountNotMatchDataFormat();
        try {
            return format.parseNotNull(raw);
        } catch (SyncProtocolException e) {
            throw new IllegalStateException(e);
        }
    }

    public long getAccountId() {
        return getData().accountId;
    }

    public String getAuthenticationId() {
        return getData().authenticationId;
    }
}
