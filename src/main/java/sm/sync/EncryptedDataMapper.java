/*
 * Formatting and parsing share the same four keys: algorithm, iv, encrypted and sha1. Parsing
 * requires every one of them, so a map that lacks any key fails instead of yielding a partial
 * packet.
 */
package sm.sync;

import java.util.Map;

import sm.codec.Base64Codec;
import sm.codec.BinaryCodec;
import sm.converter.MapRecordConverter;

/**
 * Map form of EncryptedPacket; iv and sha1 use Base64, the payload uses BinaryCodec.
 */
public class EncryptedDataMapper extends MapRecordConverter<EncryptedPacket> {

    /**
     * Shared by iv and sha1, so both byte arrays use the same text form.
     */
    private final Base64Codec byteArrayCodec = new Base64Codec();
    /**
     * Used only for the encrypted payload.
     */
    private final BinaryCodec encryptedCodec = new BinaryCodec();

    @Override
    public void formatNotNull(EncryptedPacket data, Map<String, Object> map) {
        put(map, "algorithm", data.algorithm);
        put(map, "iv", data.iv, byteArrayCodec);
        put(map, "encrypted", data.encrypted, encryptedCodec);
        put(map, "sha1", data.sha1, byteArrayCodec);
    }

    @Override
    public EncryptedPacket parseNotNull(Map<String, Object> map) throws Exception {
        String algorithm = require(map, "algorithm", String.class);

        byte[] iv = require(map, "iv", byteArrayCodec);
        byte[] encrypted = require(map, "encrypted", encryptedCodec);
        byte[] sha1 = require(map, "sha1", byteArrayCodec);

        return new EncryptedPacket(algorithm, iv, encrypted, sha1);
    }
}
