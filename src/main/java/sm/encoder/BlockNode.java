/*
 * Writes a stretch of raw source bytes into the Aztec bit stream behind binary-shift headers.
 */
package sm.encoder;

import com.google.zxing.common.BitArray;

/**
 * A run of source bytes sent in binary shift mode: a shift code and length header, then each
 * byte in 8 bits. Runs of 32 to 62 bytes take two 5-bit headers, longer runs one 16-bit length
 * (the costs PathState counts).
 */
final class BlockNode extends PathNode {
  private static final int BINARY_SHIFT = 31;

  private final int start;
  private final int length;

  BlockNode(PathNode parent, int start, int length) {
    super(parent);
    this.start = start;
    this.length = length;
  }

  @Override
  void writeTo(BitArray dest, byte[] source) {
    for (int i = 0; i < length; i++) {
      // Example: for length 20 there is one header with 20, then 20 bytes. For length 40 there is
      // a header with 31, then 31 bytes, then at i 31 a second header with 9, then 9 bytes. For
      // length 70 there is one header holding 39 in 16 bits, then 70 bytes.
      if (i == 0 || (i == 31 && length <= 62)) {
        dest.appendBits(BINARY_SHIFT, 5);
        if (length > 62) {
          dest.appendBits(length - 31, 16);
        } else if (i == 0) {
          dest.appendBits(Math.min(length, 31), 5);
        } else {
          dest.appendBits(length - 31, 5);
        }
      }
      dest.appendBits(source[start + i], 8);
    }
  }
}
