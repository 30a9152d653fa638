/*
 * Immutable snapshot of an account's shared sync state. Each with* method returns a copy with one
 * field replaced. AccountManager's merge helpers rely on this to fill null fields from the stored
 * account without changing either object.
 */
package sm.sync;

import java.io.Serializable;
import java.net.URI;

public class AccountState implements Serializable
{
    public final long id;
    public final EncryptionKeys encryptionKey;
    public final AccountTime created;
    public final AccountTime modified;
    public final AccountTime repositoryBuilt;
    public final int notesCount;
    public final IdentitySet identities;
    public final boolean realtimeSyncEnabled;
    public final URI realtimeSyncServerUrl;
    public final String licenseTokenString;

    /**
     * licenseTokenString comes before the two realtime sync arguments here, unlike the field
     * order, so positional calls must follow this parameter list.
     */
    public AccountState(
        long id,
        EncryptionKeys encryptionKey, AccountTime created, AccountTime modified,
        AccountTime repositoryBuilt,
        int notesCount, IdentitySet identities, String licenseTokenString,
        boolean realtimeSyncEnabled, URI realtimeSyncServerUrl)
    {
        this.id = id;

        this.encryptionKey = encryptionKey;
        this.created = created;
        this.modified = modified;

        this.repositoryBuilt = repositoryBuilt;
        this.notesCount = notesCount;

        this.identities = identities;

        this.realtimeSyncEnabled = realtimeSyncEnabled;
        this.realtimeSyncServerUrl = realtimeSyncServerUrl;

        this.licenseTokenString = licenseTokenString;

    }

    @Override
    public String toString()
    {
        // The label reads AccountStateCommon and covers every field, including the license token.
        return String.format(
                "AccountStateCommon(id=%s nek=%s created=%s modified=%s"
                + " repositoryBuilt=%s notesCount=%s"
                + " identities=%s realtimeSyncEnable=%s realtimeSyncServerURL=%s"
                + " licenseTokenString=%s)",
                id, encryptionKey, created, modified,
                repositoryBuilt, notesCount,
                identities, realtimeSyncEnabled, realtimeSyncServerUrl,
                licenseTokenString);
    }


    public AccountState withIdentities(IdentitySet identities)
    {
        // Each copy method passes all other fields through, so adding a field means updating the
        // constructor call in all three.
        return new AccountState(id, encryptionKey, created, modified, repositoryBuilt,
                notesCount, identities, licenseTokenString, realtimeSyncEnabled, realtimeSyncServerUrl);
    }

    public AccountState withLicenseToken(String licenseTokenString) {
        return new AccountState(id, encryptionKey, created, modified, repositoryBuilt,
                notesCount, identities, licenseTokenString, realtimeSyncEnabled, realtimeSyncServerUrl);
    }

    public AccountState withEncryptionKey(EncryptionKeys key) {
        return new AccountState(id, key, created, modified, repositoryBuilt,
                notesCount, identities, licenseTokenString, realtimeSyncEnabled, realtimeSyncServerUrl);
    }

}
