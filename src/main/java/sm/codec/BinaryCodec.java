package sm.codec;

/**
 * A binary payload as a JSON value; JSON has no bytes, so it travels as Base64 text too.
 */
public class BinaryCodec extends Base64Codec {
}
