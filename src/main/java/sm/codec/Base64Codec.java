/*
 * One shared instance; all Base64 encoding and decoding comes from ByteArrayCodec.
 */
package sm.codec;

import sm.format.ByteArrayCodec;

/**
 * Bytes as a JSON value: a Base64 string.
 */
public class Base64Codec extends ByteArrayCodec {
    public static final Base64Codec INSTANCE = new Base64Codec();
}
