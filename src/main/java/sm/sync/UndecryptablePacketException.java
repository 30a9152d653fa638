/*
 * Crypto error raised when an encrypted packet does not decrypt back to its plain bytes; it keeps
 * both the plain input and the packet, and optionally the decryption failure as cause.
 */
package sm.sync;

public class UndecryptablePacketException extends CryptoException {
    public final byte[] plainBytes;
    public final EncryptedPacket encrypted;

    public UndecryptablePacketException(byte[] plainBytes, EncryptedPacket encrypted) {
        super("Undecryptable EncryptedPacket");
        this.plainBytes = plainBytes;
        this.encrypted = encrypted;
    }

    public UndecryptablePacketException(byte[] plainBytes, EncryptedPacket encrypted, Throwable cause) {
        super("Undecryptable EncryptedPacket", cause);
        this.plainBytes = plainBytes;
        this.encrypted = encrypted;
    }
}
