package sm.sync;

import java.util.Map;

import sm.converter.MapRecordConverter;

public class AuthTokenConverter extends MapRecordConverter<AuthToken> {
    @Override
    public AuthToken parseNotNull(Map<String, Object> obj) throws SyncProtocolException {
        // Parsing fails if access_token is absent or not a string.
        String token = MapRecordConverter.require(obj, "access_token", String.class);
        return new AuthToken(token);
    }

    @Override
    public void formatNotNull(AuthToken t, Map<String, Object> m) {
        MapRecordConverter.put(m, "access_token", t.token);
    }
}
