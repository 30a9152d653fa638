/*
 * Holds the identity set returned by a remove call, printed by toString inside the class name.
 */
package sm.sync;

public class IdentityRemoveResult {
    public final IdentitySet result;

    public IdentityRemoveResult(IdentitySet result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return String.format("IdentityRemoveResult(%s)", result);
    }
}
