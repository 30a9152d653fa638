/*
 * Adapts a PacketCipher to the Transformer interface, turning an EncryptedPacket into its
 * decrypted text; exceptions from decrypt are not caught here.
 */
package sm.sync;

import java.io.Serializable;

import sm.transform.Transformer;

public class PacketDecryptor implements Transformer<EncryptedPacket, String>, Serializable {
    private final PacketCipher cipher;

    public PacketDecryptor(PacketCipher cipher) {
        this.cipher = cipher;
    }

    @Override
    public String apply(EncryptedPacket packet) throws CryptoException {
        return cipher.decrypt(packet);
    }
}
