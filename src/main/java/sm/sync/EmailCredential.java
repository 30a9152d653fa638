/*
 * Email credential with an optional, mutable password. Equality and hashing use both fields and
 * treat null as a value of its own, so two credentials with the same email and both passwords null
 * are equal.
 */
package sm.sync;

public class EmailCredential extends ValueBase {

    public final String email;
    public String password;

    public EmailCredential(String email) {
        this(email, null);
    }

    public EmailCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other == null) {
            return false;
        } else if (getClass() != other.getClass()) {
            return false;
        }
        EmailCredential otherCred = (EmailCredential) other;
        if (email == null) {
            if (otherCred.email != null) {
                return false;
            }
        } else if (!email.equals(otherCred.email)) {
            return false;
        }
        if (password == null) {
            if (otherCred.password != null) {
                return false;
            }
        } else if (!password.equals(otherCred.password)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each field is folded in with multiplier 31, and a null field contributes 0.
        int result = 1;
        result = 31 * result + (email == null ? 0 : email.hashCode());
        result = 31 * result + (password == null ? 0 : password.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "EmailCredential [email=" + email + ", password=" + password + "]";
    }

}
