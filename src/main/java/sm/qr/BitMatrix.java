/*
 * Grid of byte cells stored row by row, so get and set take x (column) then y (row) but index
 * bits[y][x]. Cells may hold values other than 0 and 1: toString prints 0 and 1 and a blank for
 * any other value, such as one written by clear.
 */
package sm.qr;

import java.util.Arrays;

public final class BitMatrix {

  private final byte [][] bits;
  private final int width;
  private final int height;

  public BitMatrix(int width, int height) {
    bits = new byte [height][width];
    this.width = width;
    this.height = height;
  }

  public void clear(byte value) {
    for (byte [] row : bits) {
      Arrays.fill(row, value);
    }
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder(2 * width * height + 2);
    for (int y = 0; y < height; y++) {
      byte[] bitsY = bits[y];
      for (int x = 0; x < width; x++) {
        byte bit = bitsY[x];
        switch (bit) {
          case 0:
            result.append(" 0");
            break;
          case 1:
            result.append(" 1");
            break;
          default:
            result.append("  ");
            break;
        }
      }
      result.append('\n');
    }
    return result.toString();
  }

  public byte get(int x, int y) {
    return bits[y][x];
  }

  /**
   * Returns the backing array itself, so writes through it change the matrix.
   */
  public byte[][] getBits() {
    return bits;
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  public void set(int x, int y, int value) {
    bits[y][x] = (byte) value;
  }

  public void setBoolean(int x, int y, boolean value) {
    bits[y][x] = (byte) (value ? 1 : 0);
  }
}
