/*
 * Encodes AccountStateLocal into one flat field map: AccountStateCodec writes the shared account
 * fields into the same map, alongside the hidden and license keys.
 */
package sm.sync;

import java.util.Map;

import sm.converter.MapRecordConverter;
import sm.license.PurchasedLicense;
import sm.license.PurchasedLicenseAdapter;
import license.client.ProductIdParser;

public class AccountStateLocalCodec extends
        MapRecordConverter<AccountStateLocal> {
    private final AccountStateCodec accountCommonCodec = new AccountStateCodec();
    private final PurchasedLicenseAdapter licenseCodec
            = new PurchasedLicenseAdapter(new ProductIdParser("com.sylalor.colornote"));

    @Override
    public void formatNotNull(AccountStateLocal account,
            Map<String, Object> doc)  {
        accountCommonCodec.formatNotNull(account.common, doc);
        // Hidden is stored as the number 1 or 0 rather than as a boolean.
        put(doc, "hidden", account.hidden ? 1 : 0);
        put(doc, "license", account.license, licenseCodec);
    }

    @Override
    public AccountStateLocal parseNotNull(
            Map<String, Object> doc) throws SyncProtocolException {
        AccountState common = accountCommonCodec.parseNotNull(doc);
        // A missing hidden field reads as false, and any nonzero number counts as true, so 2 gives
        // true.
        Number number = get(doc, "hidden", Number.class);
        boolean hidden = number != null && number.intValue() != 0;
        // License is read with get rather than require, treating the field as optional.
        PurchasedLicense license = get(doc, "license", licenseCodec);
        return new AccountStateLocal(common, hidden, license);
    }
}
