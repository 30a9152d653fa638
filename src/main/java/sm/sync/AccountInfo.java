package sm.sync;

import java.io.Serializable;
import java.util.Arrays;

import app.store.AccountEntry;

/**
 * Identity of an account at one provider. The profile is carried along but plays no part in
 * equality. It is its own row on the account screen, with no fallback.
 */
public class AccountInfo implements Serializable, AccountEntry {
    public final AccountType provider;
    public final String id;
    public final Profile profile;

    public AccountInfo(AccountType provider, String id, Profile profile) {
        this.provider = provider;
        this.id = id;
        this.profile = profile;
    }

    public AccountInfo(AccountType provider, String id) {
        this(provider, id, null);
    }

    @Override
    public AccountInfo getAccountInfo() {
        return this;
    }

    @Override
    public AccountInfo getFallbackInfo() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AccountInfo that = (AccountInfo) o;
        // Only provider and id decide equality, so entries differing only in profile count as the
        // same. hashCode uses the same two fields.
        return this.provider == that.provider && this.id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{provider, id});
    }

    @Override
    public String toString() {
        return String.format("AuthIdentity(authority=%s id=%s profile=%s)", provider, id, profile);
    }
}
