/*
 * Turns an encrypted note body into plain text, failing with CryptoException.
 */
package sm.sync;

/**
 * Decrypts the title and content of a note body.
 */
public interface NoteDecoder {
    NoteContent<String> decode(NoteContent<EncryptedPacket> content) throws CryptoException;
}
