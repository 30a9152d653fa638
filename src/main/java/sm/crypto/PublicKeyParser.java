/*
 * Turns encoded public-key bytes into a PublicKey for the algorithm named at construction.
 */
package sm.crypto;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * Reads a DER encoded (X.509 SubjectPublicKeyInfo) public key of the given algorithm.
 */
public class PublicKeyParser {
    private final String algorithm;

    public PublicKeyParser(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * A new KeyFactory is made on every call. An unknown algorithm, or bytes that do not decode as
     * a key, surface as GeneralSecurityException subclasses.
     */
    public PublicKey parse(byte[] encoded) throws GeneralSecurityException {
        return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(encoded));
    }
}
