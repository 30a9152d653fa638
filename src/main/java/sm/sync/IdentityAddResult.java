package sm.sync;

/**
 * Identities returned after adding one.
 */
public class IdentityAddResult {
    public final IdentityList identities;

    public IdentityAddResult(IdentityList identities) {
        this.identities = identities;
    }

    @Override
    public String toString() {
        return String.format(
                "IdentityAddResult(%s)",
                identities
        );
    }
}
