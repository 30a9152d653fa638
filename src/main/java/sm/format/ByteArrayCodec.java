/*
 * Converts between byte arrays and standard Base64 text without line breaks. parseNotNull throws
 * IllegalArgumentException for text that is not valid Base64.
 */
package sm.format;

import java.util.Base64;

/**
 * Bytes written as Base64 text.
 */
public class ByteArrayCodec extends StringFormat<byte[]> {
    public static final ByteArrayCodec INSTANCE = new ByteArrayCodec();

    @Override
    public String formatNotNull(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    @Override
    public byte[] parseNotNull(String text) throws Exception {
        return Base64.getDecoder().decode(text);
    }
}
