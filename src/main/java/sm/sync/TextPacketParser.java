/*
 * Encrypts plain text into an EncryptedPacket through the cipher's encryptWithRetry, which adapts
 * the cipher to the Transformer interface.
 */
package sm.sync;

import java.io.Serializable;

import sm.transform.Transformer;

public class TextPacketParser implements Transformer<String, EncryptedPacket>, Serializable {
    private final PacketCipher cipher;

    public TextPacketParser(PacketCipher cipher) {
        this.cipher = cipher;
    }

    @Override
    public EncryptedPacket apply(String text) throws CryptoException {
        return cipher.encryptWithRetry(text);
    }
}
