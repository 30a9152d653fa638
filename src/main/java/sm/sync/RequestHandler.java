/*
 * Decrypts one sync envelope and wraps the outcome in a SyncResult.
 */
package sm.sync;

import sm.handler.Handler;

public class RequestHandler implements Handler<Envelope<EncryptedPacket>, SyncResult> {

    private final EncryptedRecordDecoder client;

    public RequestHandler(EncryptedRecordDecoder client) {
        this.client = client;
    }

    @Override
    public SyncResult handle(Envelope<EncryptedPacket> request) {
        try {
            Envelope<String> o = client.apply(request);
            return new SyncResult(request, o.payload, null);
        } catch (CryptoException e) {
            return new SyncResult(request, null, e);
        }
    }
}
