/*
 * Converts an AccountInfo to and from a string-keyed record with "authority", "id" and "profile"
 * entries. When built with a non-null AccountType, format leaves the authority out of the record
 * and parse takes it from that type. When built with null, the authority is written to and read
 * from the record. Formatting an AccountInfo whose provider differs from the fixed type throws
 * IllegalArgumentException.
 */
package sm.sync;

import java.util.Map;

import sm.converter.MapRecordConverter;

public class AuthIdentityConverter extends MapRecordConverter<AccountInfo> {

    private final AccountType authority;

    private final AuthMethodConverter authorityConverter = new AuthMethodConverter();
    private final ProfileMapper profileConverter = new ProfileMapper();

    public AuthIdentityConverter(AccountType authority) {
        this.authority = authority;
    }

    @Override
    public void formatNotNull(AccountInfo obj, Map<String, Object> record) {
        if (authority == null) {
            put(record, "authority", obj.provider, authorityConverter);
        } else if(!authority.equals(obj.provider)) {
            throw new IllegalArgumentException();
        }
        put(record, "id", obj.id);
        put(record, "profile", obj.profile, profileConverter);
    }

    @Override
    public AccountInfo parseNotNull(Map<String, Object> recordMap) throws Exception {
        AccountType provider = authority;
        if (provider == null) {
            provider = require(recordMap, "authority", authorityConverter);
        }
        // The id is required, while the profile is read with get and may be absent.
        String id = require(recordMap, "id", String.class);
        Profile profile  = get(recordMap, "profile", profileConverter);
        return new AccountInfo(provider, id, profile);
    }
}
