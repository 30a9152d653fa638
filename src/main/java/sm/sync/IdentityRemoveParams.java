/*
 * Request parameters naming the identities to remove; toString prints the list inside the class
 * name.
 */
package sm.sync;

import java.util.List;

public class IdentityRemoveParams {
    public final List<IdentityRef> identities;

    public IdentityRemoveParams(List<IdentityRef> identities) {
        this.identities = identities;
    }

    @Override
    public String toString() {
        return String.format("IdentityRemoveParams(%s)", identities);
    }
}
