/*
 * Maps between AccountType values and their string form by a linear search over all enum
 * constants; an unknown string throws a SyncProtocolException that carries the string.
 */
package sm.sync;

import sm.converter.NullSafeConverter;

public class AuthMethodConverter extends NullSafeConverter<String, AccountType> {

    @Override
    public AccountType parseNotNull(String value) throws SyncProtocolException {
        for (AccountType type : AccountType.values()) {
            if (value.equals(type.value)) {
                return type;
            }
        }
        throw new SyncProtocolException(value);
    }

    @Override
    public String formatNotNull(AccountType type) {
        return type.value;
    }
}
