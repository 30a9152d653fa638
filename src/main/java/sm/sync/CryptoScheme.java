/*
 * Base for schemes that encrypt bytes into an EncryptedPacket and decrypt them back with
 * EncryptionKeys. forName matches the exact scheme name against the AES-128 and AES-256
 * singletons. For example, "AES256_CBC_PKCS5" yields Aes256Scheme.INSTANCE, and any other string
 * throws NoSuchAlgorithmException.
 */
package sm.sync;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

abstract class CryptoScheme {

    public abstract String schemeName();

    public abstract byte[] decrypt(EncryptionKeys key, EncryptedPacket data) throws CryptoException;

    public abstract EncryptedPacket encrypt(EncryptionKeys key, byte[] plain) throws CryptoException;

    static CryptoScheme forName(String schemeName) throws NoSuchAlgorithmException {
        CryptoScheme[] list = new CryptoScheme[] { Aes128Scheme.INSTANCE, Aes256Scheme.INSTANCE };
        for (CryptoScheme scheme : list) {
            if (scheme.schemeName().equals(schemeName)) {
                return scheme;
            }
        }
        throw new NoSuchAlgorithmException(schemeName);
    }

    public static byte[] sha1(byte[] bytes) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.update(bytes);
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked so that callers of sha1 need not handle the checked exception.
            throw new RuntimeException(e);
        }
    }
}
