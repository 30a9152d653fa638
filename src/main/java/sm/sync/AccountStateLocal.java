/*
 * Immutable account state for this device: shared account data plus a hidden flag and a purchased
 * license that may be null. Each with-method returns a new instance with one part replaced,
 * leaving the original untouched.
 */
package sm.sync;

import java.io.Serializable;

import sm.license.PurchasedLicense;
import sm.license2.Result;

public class AccountStateLocal implements Serializable {
    public final AccountState common;
    public final boolean hidden; 
    public final PurchasedLicense license;
    
    public AccountStateLocal(AccountState common,
                             boolean hidden,
                             PurchasedLicense license) {
        this.common = common;
        this.hidden = hidden;
        this.license = license;
    }

    /**
     * A null result clears both the license and the license token in common; otherwise the raw
     * token text goes into common and the parsed license is kept alongside, so the two stay in
     * step.
     */
    public AccountStateLocal withAuthority(Result<PurchasedLicense> credit) {
        if (credit == null) {
            return new AccountStateLocal(common.withLicenseToken(null),
                    hidden,
                    null);
        } else {
            String licenseToken = credit.getRaw();
            PurchasedLicense license = credit.getLicense();
            return new AccountStateLocal(common.withLicenseToken(licenseToken),
                    hidden,
                    license);
        }
    }

    @Override
    public String toString() {
        return String.format("AccountStateLocal(common=%s hidden=%s license=%s)", common, hidden, license);
    }

    public AccountStateLocal withCommon(AccountState accountCommon) {
        return new AccountStateLocal(accountCommon, hidden, license);
    }

    public AccountStateLocal withHidden(boolean accountHidden) {
        return new AccountStateLocal(common, accountHidden, license);
    }
}
