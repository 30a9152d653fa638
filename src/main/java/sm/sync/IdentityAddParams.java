/*
 * Carries a single GoogleCredential, which CredentialsParamsConverter stores under "credentials".
 */
package sm.sync;

public class IdentityAddParams {
    public final GoogleCredential credentials;

    public IdentityAddParams(GoogleCredential credentials) {
        this.credentials = credentials;
    }

    @Override
    public String toString() {
        return String.format("IdentityAddParams(%s)", credentials);
    }
}
