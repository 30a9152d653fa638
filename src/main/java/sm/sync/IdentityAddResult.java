/*
 * Wraps a single IdentitySet and prints it inside IdentityAddResult(...).
 */
package sm.sync;

public class IdentityAddResult {
    public final IdentitySet identities;

    public IdentityAddResult(IdentitySet identities) {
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
