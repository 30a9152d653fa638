/*
 * Holds one token string that is sent under a fixed header name. tokenFor ignores its arguments
 * and returns that string, and isExpired is always false. Two tokens are equal when their strings
 * match, and a null or non-AuthToken argument gives false.
 */
package sm.sync;

import java.net.URI;
import java.util.Date;

public class AuthToken extends AbstractModel {
    public final String token;

    public AuthToken(String token) {
        this.token = token;
    }

    public String headerName() {
        return "X-COLORNOTE-TOKEN-V1";
    }

    public String tokenFor(String headerValue, URI requestUri) {
        return token;
    }

    public boolean isExpired(Date current) {
        return false;
    }

    public boolean sameToken(Object o) {
        try {
            AuthToken other = (AuthToken) o;
            return token.equals(other.token);
        } catch(Exception e) {
            return false;
        }
    }

    @Override
    public boolean equals(Object that) {
        return sameToken(that);
    }
}
