/*
 * Gives the AES cipher the 128-bit key from EncryptionKeys and the name by which
 * CryptoScheme.forName finds this scheme.
 */
package sm.sync;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

class Aes128Scheme extends AesCipher {

    public static final Aes128Scheme INSTANCE = new Aes128Scheme();

    @Override
    public SecretKey getKey(EncryptionKeys key) {
        byte[] keyBytes = key.getKey128();
        return new SecretKeySpec(keyBytes, "AES");
    }

    @Override
    public String schemeName() {
        return "AES128_CBC_PKCS5";
    }
}
