/*
 * Appends one fixed code to the bit stream; the source bytes are never read.
 */
package sm.encoder;

import com.google.zxing.common.BitArray;

/**
 * A fixed code: the given value in the given number of bits.
 */
final class EdgeNode extends PathNode {
  private final int value;
  private final int bits;

  EdgeNode(PathNode parent, int value, int bits) {
    super(parent);
    this.value = value;
    this.bits = bits;
  }

  @Override
  void writeTo(BitArray dest, byte[] source) {
    dest.appendBits(value, bits);
  }
}
