/*
 * Immutable state of one candidate encoding. It holds the node chain, the current mode, the count
 * of pending literal bytes not yet written as a block, and the running bit cost. Each step returns
 * a new state: `advance` adds a literal byte, `withMatch` switches mode and appends a value, and
 * `withRepDistance` appends a shift code and a value. This lets a search keep competing states and
 * compare them with `isBetterThan`. `encode` flushes the pending bytes, walks the chain back to
 * the root, and writes the nodes in forward order into a `BitArray`.
 */
package sm.encoder;

import java.util.Deque;
import java.util.LinkedList;

import com.google.zxing.common.BitArray;

/**
 * エンコード途中の状態（ノードの連鎖、モード、未確定のバイト数、ビット数）を持つ不変クラス。
 * 
 * @see #advance(int)
 * @see #flushBytes(int)
 * @see #isBetterThan(PathState)
 * @see #withMatch(int, int)
 * @see #withRepDistance(int, int)
 * @see #encode(byte[])
 */
final class PathState {
  static final PathState EMPTY = new PathState(PathNode.EMPTY_NODE, 0, 0, 0);

  private final PathNode node;
  private final int mode;
  private final int bytes;
  private final int bits;

  private PathState(PathNode node, int mode, int bytes, int bits) {
    this.node = node;
    this.mode = mode;
    this.bytes = bytes;
    this.bits = bits;
  }

  /**
   * Adds the literal at `pos`. The cost is 18 bits when the pending count is 0 or 31, 9 bits when
   * it is 62, and 8 bits otherwise. For example, three calls starting from 0 pending add 18 + 8 +
   * 8 = 34 bits.
   */
  PathState advance(int pos) {
    int mode = this.mode;
    PathNode node = this.node;
    int bits = this.bits;
    if (mode == 4 || mode == 2) {
      // モード4と2ではまずモード0へ切り替える
      int info = ModeTables.SWITCH_CODES[mode][0];
      // Each `SWITCH_CODES` entry packs the bit length in the high 16 bits and the code value in
      // the low 16 bits.
      int resetBits = info >> 16;
      int resetMode = 0xFFFF & info;
      node = node.appendEdge(resetMode, resetBits);
      mode = 0;
      bits += resetBits;
    }

    int bytes = this.bytes;
    if (bytes == 0 || bytes == 31) {
      bits += 18;
    } else if (bytes == 62) {
      bits += 9;
    } else {
      bits += 8;
    }

    PathState newState = new PathState(node, mode, bytes + 1, bits);
    // 未確定バイト数が上限に達したのでブロックとして確定する
    if (newState.bytes == 2078) {
      // The byte at `pos` is already counted, so `pos + 1` makes the block end just after it and
      // start at `pos + 1 - 2078`.
      return newState.flushBytes(pos + 1);
    }
    return newState;
  }

  /**
   * 未確定のバイトをブロックノードとして追加する。
   */
  PathState flushBytes(int pos) {
    // The block covers the pending bytes ending just before `pos`. For example, `pos` 10 with 3
    // pending gives a block at 7 of length 3. The mode and bit cost carry over unchanged.
    if (bytes == 0) {
      return this;
    }
    PathNode newNode = node.appendBlock(pos - bytes, bytes);
    // write literals
    return new PathState(newNode, mode, 0, bits);
  }

  /**
   * この状態が相手と同等以上であれば真。
   */
  boolean isBetterThan(PathState other) {
    int currentMode = this.mode;
    int otherMode = other.mode;
    // This state's cost is measured as if it first switched to the other state's mode. 10 bits are
    // added when the other state has pending bytes and this one has none or more of them. For
    // example: bits 40, switch cost 5, other has 3 pending and this has 0, so the total is 55,
    // which wins only if `other.bits` is at least 55.
    int currentBits = this.bits + (ModeTables.SWITCH_CODES[currentMode][otherMode] >> 16);
    if (other.bytes > 0 && (this.bytes == 0 || this.bytes > other.bytes)) {
      currentBits += 10;
    }
    return currentBits <= other.bits;
  }

  /**
   * 必要ならモードを切り替え、値を追加した新しい状態を返す。
   */
  PathState withMatch(int newMode, int len) {
    int currentMode = this.mode;
    int bits = this.bits;
    PathNode node = this.node;
    // A switch edge is added only when the mode changes. The new state records zero pending bytes,
    // so any pending bytes have to be flushed before this call or they are not written as a block.
    if (newMode != currentMode) {
      int info = ModeTables.SWITCH_CODES[currentMode][newMode];
      int enterBits = info >> 16;
      int enterMode = 0xFFFF & info;
      node = node.appendEdge(enterMode, enterBits);
      bits += enterBits;
    }

    int lenBits;
    // The value is 4 bits wide in mode 2 and 5 bits in every other mode.
    if (newMode == 2) {
      lenBits = 4;
    } else {
      lenBits = 5;
    }
    node = node.appendEdge(len, lenBits);
    return new PathState(node, newMode, 0, bits + lenBits);
  }

  /**
   * 別モードへのコードと値を追加した新しい状態を返す。モードは変えない。
   */
  PathState withRepDistance(int newMode, int refno) {
    int bits = this.bits;
    int currentMode = this.mode;

    int lenBits;
    if (currentMode == 2) {
      lenBits = 4;
    } else {
      lenBits = 5;
    }
    // The `SHIFT_CODES` entry for current → new is written in the current mode's width, followed
    // by `refno` in 5 bits. The state stays in its current mode afterwards.
    PathNode newNode = node.appendEdge(ModeTables.SHIFT_CODES[currentMode][newMode], lenBits).appendEdge(refno, 5);
    return new PathState(newNode, currentMode, 0, bits + lenBits + 5);
  }

  /**
   * この状態を実現するコードを生成する。
   */
  BitArray encode(byte[] source) {
    // 残りのバイトを確定してからノードを先頭から順に並べる
    Deque<PathNode> list = new LinkedList<>();
    // `flushBytes(source.length)` turns the remaining pending bytes into a block ending at the end
    // of the source. The walk stops after the root, whose parent is null.
    for (PathNode node = flushBytes(source.length).node; node != null; node = node.getParent()) {
      list.addFirst(node);
    }

    BitArray dest = new BitArray();
    for (PathNode node : list) {
      node.writeTo(dest, source);
    }
    return dest;
  }

  int getBytes() {
    return bytes;
  }

  int getBits() {
    return bits;
  }

  int getMode() {
    return mode;
  }

  @Override
  public String toString() {
    // Debug form with the mode's name, the bit cost and the pending byte count.
    return String.format("%s bits=%d bytes=%d", ModeTables.MODE_NAMES[mode], bits, bytes);
  }
}
