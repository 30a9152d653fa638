/*
 * Decrypts an envelope's payload through NoteDecoder and returns a new envelope holding the
 * decoded content. The new envelope keeps the same uuidRevision and values. Decoding failures
 * surface as CryptoException.
 */
package sm.sync;

import sm.transform.Transformer;

public class EncryptedRecordDecoder implements
        Transformer<Envelope<EncryptedPacket>, Envelope<String>> {

    private final NoteDecoder keyStore;

    public EncryptedRecordDecoder(NoteDecoder keyStore) {
        this.keyStore = keyStore;
    }

    @Override
    public Envelope<String> apply(Envelope<EncryptedPacket> envelope) throws CryptoException {
        NoteContent payload = keyStore.decode(envelope.payload);
        return new Envelope<String>(envelope.uuidRevision, envelope.values, payload);
    }
}
