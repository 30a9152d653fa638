package sm.sync;

import sm.func.Transformer;

/**
 * Decrypts the payload of a note envelope and keeps uuid, revision and values as they are.
 */
public class EncryptedRecordDecoder implements
        Transformer<Envelope<EncryptedData>, Envelope<String>> {

    private final NoteDecoder keyStore;

    public EncryptedRecordDecoder(NoteDecoder keyStore) {
        this.keyStore = keyStore;
    }

    @Override
    public Envelope<String> apply(Envelope<EncryptedData> envelope) throws CryptoException {
        NoteContent payload = keyStore.decode(envelope.payload);
        return new Envelope<String>(envelope.uuidRevision, envelope.values, payload);
    }
}
