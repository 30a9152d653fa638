/*
 * Converts AccountNotMatchData to and from a map keyed by account and authentication_id.
 */
package com.sylalor.colornote.sync.errors;

import java.util.Map;

import sm.converter.MapRecordConverter;
import sm.sync.SyncProtocolException;

public class AccountNotMatchDataFormat extends MapRecordConverter<AccountNotMatchData> {
    public AccountNotMatchDataFormat() {
    }

    @Override
    public void formatNotNull(AccountNotMatchData data, Map<String, Object> output) {
        put(output, "account", data.accountId);
        put(output, "authentication_id", data.authenticationId);
    }

    @Override
    public AccountNotMatchData parseNotNull(Map<String, Object> input) throws SyncProtocolException {
        // Accepts any Number and narrows it with longValue, so an Integer 7 or a Long 7 in the
        // decoded map both yield 7L.
        long accountId = require(input, "account", Number.class).longValue();
        String authenticationId = require(input, "authentication_id", String.class);
        return new AccountNotMatchData(accountId, authenticationId);
    }
}
