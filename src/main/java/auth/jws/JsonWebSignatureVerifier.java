/*
 * Checks a compact RS256 JSON Web Signature token against one RSA public key and returns its
 * decoded payload text only when the signature matches. sign hands the token to decodePayload,
 * which checks the header's alg, verifies the header-and-payload bytes through verifySignature,
 * then decodes the middle part. Encoding and JSON errors come back from sign as TextException.
 */
package auth.jws;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import app.errors.PlainException;
import app.errors.TextException;
import app.errors.WrappedException;
import sm.signing.Signer;

/**
 * Verifies RS256 JSON Web Signatures with an RSA public key and returns the payload.
 */
public class JsonWebSignatureVerifier implements Signer {

    private static final Logger LOGGER = Logger.getLogger("ColorNote.MinimalJsonWebSignatureVerifier");

    private final PublicKey publicKey;

    /**
     * Rejects any key whose algorithm is not RSA so the SHA256withRSA verifier gets a matching
     * key; a null key fails here with NullPointerException.
     */
    public JsonWebSignatureVerifier(final PublicKey publicKey) throws IllegalArgumentException {
        this.publicKey = publicKey;
        if (!this.publicKey.getAlgorithm().equals("RSA")) {
            throw new IllegalArgumentException("RSA public key is required");
        }
    }

    /**
     * Missing algorithm support or an unusable key is wrapped in WrappedException; verify itself
     * may throw SignatureException for a signature it cannot process.
     */
    private boolean verifySignature(final byte[] text, final byte[] sig)
            throws WrappedException, SignatureException {

        final Signature signature;
        try {
            signature = Signature.getInstance("SHA256withRSA");
        } catch (NoSuchAlgorithmException e) {
            throw new WrappedException(e);
        }

        try {
            signature.initVerify(publicKey);
        } catch (InvalidKeyException e) {
            throw new WrappedException(e);
        }
        signature.update(text);
        return signature.verify(sig);
    }

    private String decodePayload(String encoded) throws
            TextException,
            UnsupportedEncodingException,
            WrappedException,
            SignatureException,
            JSONException {
        // The token needs at least two dots: for "h.p.s", dotPos is 1 and dotLastPos is 3; with
        // one dot both are equal and the token is rejected.
        final int dotPos = encoded.indexOf('.');
        if (dotPos == -1) {
            throw new TextException(encoded);
        }
        final int dotLastPos = encoded.lastIndexOf('.');
        if (dotLastPos == -1) {
            throw new TextException(encoded);
        }
        if (dotPos == dotLastPos) {
            throw new TextException(encoded);
        }

        // Only the header's alg field is checked; anything but RS256 is refused before any
        // signature work.
        final String headerJson = new String(Base64.decode(encoded.substring(0, dotPos), Base64.URL_SAFE), "UTF-8");
        final JSONObject headerJsonObj = new JSONObject(headerJson);
        final String algorithm = headerJsonObj.getString("alg");
        if (!"RS256".equals(algorithm)) {
            throw new TextException("Unsupported JWS algorithm: " + algorithm);
        }

        // The signed bytes are everything before the last dot, header and payload with their
        // separator, and the signature is the URL-safe Base64 text after it.
        final String signedText = encoded.substring(0, dotLastPos);
        final byte[] signature = Base64.decode(encoded.substring(dotLastPos + 1), Base64.URL_SAFE);

        boolean verified = verifySignature(signedText.getBytes(), signature);
        if (!verified) {
            throw new SignatureException();
        }

        // The payload is decoded only after verification passes, so a failed check never yields
        // payload text.
        final byte[] payload = Base64.decode(encoded.substring(dotPos + 1, dotLastPos), Base64.URL_SAFE);

        return new String(payload, "UTF-8");
    }

    /**
     * Returns the verified payload; UTF-8 and JSON parse failures become TextException carrying
     * the whole token.
     */
    @Override
    public String sign(String encoded) throws
            SignatureException, PlainException, TextException, WrappedException {

        try {
            return decodePayload(encoded);
        } catch (UnsupportedEncodingException | JSONException e) {
            throw new TextException(encoded);
        }
    }
}
