/*
 * Gives the AES cipher the 256-bit key from EncryptionKeys and the name by which
 * CryptoScheme.forName finds this scheme.
 */
package sm.sync;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

class Aes256Scheme extends AesCipher {

    public static final Aes256Scheme INSTANCE = new Aes256Scheme();

    @Override
    public SecretKey getKey(EncryptionKeys key) {
        byte[] keyBytes = key.getKey256();
        return new SecretKeySpec(keyBytes, "AES");
    }

    @Override
    public String schemeName() {
        return "AES256_CBC_PKCS5";
    }
}
