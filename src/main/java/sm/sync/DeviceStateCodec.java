/*
 * Converts DeviceState to and from a string-keyed map. The two AccountCodec instances differ only
 * in their boolean flag. Which one is used depends on whether credentials are present: the object
 * decides when formatting, and the map's keys decide when parsing. A state written without
 * credentials is therefore read back the same way.
 */
package sm.sync;

import java.util.Map;

import sm.converter.MapRecordConverter;

/**
 * Map form of a device's state. The authentication may come without credentials; the token is
 * the device token the server issued.
 */
public class DeviceStateCodec extends MapRecordConverter<DeviceState> {
    private final AccountCodec authenticationCodec = new AccountCodec(false);
    private final AccountCodec authenticationOnlyCodec = new AccountCodec(true);
    private final AuthTokenConverter.TokenConverter tokenCodec = new AuthTokenConverter.TokenConverter();

    @Override
    public void formatNotNull(DeviceState state, Map<String, Object> map) {
        put(map, "created", state.created, RepositoryCodec.INSTANCE);
        put(map, "last_synced", state.lastSynced, RepositoryCodec.INSTANCE);
        put(map, "state", state.state);
        // A null authentication, or one without credentials, is written with the codec built with
        // true.
        boolean withCredentials = state.authentication != null && state.authentication.credentials != null;
        put(map, "authentication", state.authentication, withCredentials ? authenticationCodec : authenticationOnlyCodec);
        if (state.token != null) put(map, "token", state.token, tokenCodec);
        if (state.rtsToken != null) put(map, "rts_token", state.rtsToken);
    }

    @Override
    public DeviceState parseNotNull(Map<String, Object> map) throws SyncProtocolException {
        Map<String, Object> authentication = require(map, "authentication", Map.class);
        // Only the presence of the credentials key matters, not its value, so a credentials key
        // holding null still selects authenticationCodec.
        AccountCodec codec = authentication.containsKey("credentials") ? authenticationCodec : authenticationOnlyCodec;
        return new DeviceState(require(map, "created", RepositoryCodec.INSTANCE),
                require(map, "last_synced", RepositoryCodec.INSTANCE), require(map, "state", Number.class).intValue(),
                codec.parse(authentication), get(map, "token", tokenCodec), get(map, "rts_token", String.class));
    }
}
