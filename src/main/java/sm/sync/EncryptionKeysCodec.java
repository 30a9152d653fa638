/*
 * Writes both key arrays into a map as ByteArrayCodec text under key128 and key256, and reads them
 * back.
 */
package sm.sync;

import java.util.Map;

import sm.converter.MapRecordConverter;
import sm.format.ByteArrayCodec;

public class EncryptionKeysCodec
        extends MapRecordConverter<EncryptionKeys> {

    @Override
    public void formatNotNull(EncryptionKeys keys,
            Map<String, Object> map) {
        put(map, "key128", keys.key128, ByteArrayCodec.INSTANCE);
        put(map, "key256", keys.key256, ByteArrayCodec.INSTANCE);
    }

    @Override
    public EncryptionKeys parseNotNull(Map<String, Object> map) 
            throws SyncProtocolException {
        byte[] key128 = require(map, "key128", ByteArrayCodec.INSTANCE);
        byte[] key256 = require(map, "key256", ByteArrayCodec.INSTANCE);
        // Parsing goes through the constructor, so decoded keys of the wrong length are rejected
        // with IllegalArgumentException.
        return new EncryptionKeys(key128, key256);
    }
}
