/*
 * Serializable login record holding an authority, an id and optional credentials, with a copy
 * helper and a toString that hides the credentials.
 */
package sm.sync;

import java.io.Serializable;

public class Authentication implements Serializable {

    public AccountType authority;

    public String id;

    public ValueBase credentials;

    public Authentication(
            AccountType authority,
            String id,
            ValueBase credentials) {
        this.authority = authority;
        this.id = id;
        this.credentials = credentials;
    }

    /**
     * Returns a copy with new credentials. An EmailCredential lacking an email takes this.id as
     * its email, so (null, pw) becomes (id, pw).
     */
    Authentication withCredentials(ValueBase credentials) {
        if( credentials instanceof EmailCredential){
            EmailCredential c = (EmailCredential) credentials;
            if (c.email == null) {
                credentials = new EmailCredential(this.id, c.password);
            }
        }
        return new Authentication(
                this.authority,
                this.id,
                credentials);
    }

    @Override
    public String toString() {
        return String.format(
                "Authentication(authority=%s id=%s credentials=%s)",
                this.authority, this.id, this.credentials == null ? "no" : "yes");
    }
}
