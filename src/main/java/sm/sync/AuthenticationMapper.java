package sm.sync;

import java.util.Map;

import sm.converter.MapRecordConverter;

/**
 * Parse response map into a device change authentication result.
 *
 * Authentication field must be present in the response map.
 */
class AuthenticationMapper extends MapRecordConverter<DeviceChangeAuthenticationResult> {
    /**
     * Authentication is required when parsing, so a response without it fails rather than yielding
     * a null result.
     */
    private final AccountCodec authenticationMapper = new AccountCodec(false);

    @Override
    public DeviceChangeAuthenticationResult parseNotNull(Map<String, Object> map) throws Exception {
        Authentication authentication = require(map, "authentication", authenticationMapper);
        return new DeviceChangeAuthenticationResult(authentication);
    }

    @Override
    public void formatNotNull(DeviceChangeAuthenticationResult value, Map<String, Object> map) {
        put(map, "authentication", value.authentication, authenticationMapper);
    }

}
