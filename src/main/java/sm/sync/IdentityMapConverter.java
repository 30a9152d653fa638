/*
 * Converts a map of keys to AccountInfo into a map of plain records, and back. Each value goes
 * through an AuthIdentityConverter bound to the given authority. Keys pass through unchanged, and
 * both directions build HashMaps. With a non-null authority the records omit it and parsed entries
 * receive it from the constructor argument.
 */
package sm.sync;

import java.util.Map;

import sm.converter.IdentityConverter;
import sm.converter.MapConverter;
import sm.converter.MapFactory;
import sm.converter.NullSafeConverter;

public class IdentityMapConverter extends NullSafeConverter<Map<String, Object>, Map<String, AccountInfo>> {
    private final AccountType authority;
    private final MapConverter<String, Object, String, AccountInfo> converter;

    public IdentityMapConverter(AccountType authority) {
        this.authority = authority;

        AuthIdentityConverter converter = new AuthIdentityConverter(authority);

        this.converter = new MapConverter<>(
                MapFactory.hashMapFactory,
                MapFactory.hashMapFactory,
                new IdentityConverter<String>(),
                converter.toObjectRepresentation()
        );
    }

    @Override
    public Map<String, Object> formatNotNull(Map<String, AccountInfo> obj) {
        return converter.formatNotNull(obj);
    }

    @Override
    public Map<String, AccountInfo> parseNotNull(Map<String, Object> recordMap) throws Exception {
        return converter.parseNotNull(recordMap);
    }
}
