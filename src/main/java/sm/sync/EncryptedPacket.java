/*
 * Holds one encrypted payload: the name of its algorithm, an IV, the ciphertext and a SHA-1
 * digest. To decrypt, the code looks up the CryptoScheme by that name and hands it the keys and
 * the whole packet. An unknown algorithm name becomes a CryptoException. The string form shows
 * only the digest and the algorithm.
 */
package sm.sync;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;

import sm.format.ByteArrayCodec;

public class EncryptedPacket implements Serializable {
    final String algorithm;
    final byte[] iv;
    final byte[] encrypted;
    final byte[] sha1;

    public EncryptedPacket(String algorithm, byte[] iv, byte[] encrypted, byte[] sha1) {
        this.algorithm = algorithm;
        // The arrays are stored as passed, without copying.
        this.iv = iv;
        this.encrypted = encrypted;
        this.sha1 = sha1;
    }

    public byte[] decrypt(EncryptionKeys keys) throws CryptoException {
        try {
            CryptoScheme scheme = CryptoScheme.forName(algorithm);
            return scheme.decrypt(keys, this);
        } catch (NoSuchAlgorithmException ex) {
            throw new CryptoException(ex);
        }
    }

    @Override
    public String toString() {
        String sha1Value = ByteArrayCodec.INSTANCE.format(sha1);
        return String.format("EncryptedPacket(sha1=%s algorithm=%s)", sha1Value, algorithm);
    }
}
