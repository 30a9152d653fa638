/*
 * Immutable, serializable pair of an authority type and an identity id that together name one
 * linked identity.
 */
package sm.sync;

import java.io.Serializable;

/**
 * Names one linked identity: its authority and id.
 */
public class IdentityRef implements Serializable {
    public final AccountType authority;
    public final String id;

    public IdentityRef(AccountType authority, String id) {
        this.authority = authority;
        this.id = id;
    }
}
