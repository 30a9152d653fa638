/*
 * Produces a signature string for a request method, reporting failures through four checked
 * exception types.
 */
package sm.signing;

import java.security.SignatureException;

import app.errors.PlainException;
import app.errors.TextException;
import app.errors.WrappedException;

public interface Signer {
	String sign(String requestMethod) throws SignatureException, PlainException, TextException, WrappedException;
}
