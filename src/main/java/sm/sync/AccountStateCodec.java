/*
 * Converts an AccountState to and from the string-keyed map used both for server replies and for
 * local storage. Nested values are handed to keysCodec, identitiesCodec, RepositoryCodec and
 * UriCodec. Optional fields are written only when non-null and read with get, while the mandatory
 * keys are read with require.
 */
package sm.sync;

import java.net.URI;
import java.util.Map;

import sm.converter.MapRecordConverter;

/**
 * Map form of an account's state, as the server sends it and as it is stored locally. id and the
 * three times are required; the keys, identities and the rest may be absent.
 */
public class AccountStateCodec extends MapRecordConverter<AccountState> {
    private final EncryptionKeysCodec keysCodec = new EncryptionKeysCodec();
    private final LinkedAccountsConverter identitiesCodec = new LinkedAccountsConverter();

    @Override
    public void formatNotNull(AccountState state, Map<String, Object> map) {
        put(map, "id", state.id);
        if (state.encryptionKey != null) put(map, "nek", state.encryptionKey, keysCodec);
        put(map, "created", state.created, RepositoryCodec.INSTANCE);
        put(map, "modified", state.modified, RepositoryCodec.INSTANCE);
        put(map, "repository_built", state.repositoryBuilt, RepositoryCodec.INSTANCE);
        // notes_count and realtime_sync_enabled are put without a null check, so they are written
        // even when zero or false.
        put(map, "notes_count", state.notesCount);
        if (state.identities != null) put(map, "identities", state.identities, identitiesCodec);
        if (state.licenseTokenString != null) put(map, "license_token", state.licenseTokenString);
        put(map, "realtime_sync_enabled", state.realtimeSyncEnabled);
        if (state.realtimeSyncServerUrl != null) put(map, "realtime_sync_server_url", state.realtimeSyncServerUrl, UriCodec.instance);
    }

    @Override
    public AccountState parseNotNull(Map<String, Object> map) throws SyncProtocolException {
        // The id may arrive as any Number, for example an Integer or a Long from JSON, so it is
        // read as a Number and widened to long.
        long id = require(map, "id", Number.class).longValue();
        Number notesCount = get(map, "notes_count", Number.class);
        Boolean realtime = get(map, "realtime_sync_enabled", Boolean.class);
        URI realtimeUrl = get(map, "realtime_sync_server_url", UriCodec.instance);
        // A missing notes_count parses as 0, and a missing or null realtime_sync_enabled parses as
        // false. The key, identities, license token and URL stay null when they are absent.
        return new AccountState(id, get(map, "nek", keysCodec),
                require(map, "created", RepositoryCodec.INSTANCE), require(map, "modified", RepositoryCodec.INSTANCE),
                require(map, "repository_built", RepositoryCodec.INSTANCE),
                notesCount != null ? notesCount.intValue() : 0, get(map, "identities", identitiesCodec),
                get(map, "license_token", String.class), realtime != null && realtime, realtimeUrl);
    }
}
