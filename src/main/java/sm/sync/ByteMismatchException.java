/*
 * Crypto error for two byte arrays that differ, with both shown in the message as ByteArrayCodec
 * text.
 */
package sm.sync;

import sm.format.ByteArrayCodec;

public class ByteMismatchException extends CryptoException {
    private static final long serialVersionUID = 7967237372271433766L;

    public ByteMismatchException(byte[] left, byte[] right) {
        super("expected="+ByteArrayCodec.INSTANCE.format(left)
            + " actual="+ByteArrayCodec.INSTANCE.format(right));
    }
}
