package sm.sync;

import sm.handler.Handler;

public class RequestHandler implements Handler<SyncRequest<EncryptedRecord>, SyncResult> {

    private final EncryptedRecordDecoder client;

    public RequestHandler(EncryptedRecordDecoder client) {
        this.client = client;
    }

    @Override
    public SyncResult handle(SyncRequest<EncryptedRecord> request) {
        try {
            SyncRequest<String> o = client.decode(request);
            return new SyncResult(request, o.data, null);
        } catch (CryptoException e) {
            return new SyncResult(request, null, e);
        }
    }
}
