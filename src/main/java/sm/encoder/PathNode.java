/*
 * Immutable, linked node of an encoding path. Each node points back to its parent, and
 * `appendEdge` and `appendBlock` return a new child while leaving the receiver unchanged, so paths
 * with a common prefix share nodes. `writeTo` emits one node's bits; `PathState.encode` walks the
 * parents to restore forward order. `EMPTY_NODE` is the root: an edge with value 0 and length 0,
 * and no parent.
 */
package sm.encoder;

import com.google.zxing.common.BitArray;

/**
 * エンコード結果を構成するノードの抽象クラス。親ノードへのリンクを持つ。
 * 
 * @see #appendEdge(int, int)
 * @see #appendBlock(int, int)
 * @see #writeTo(BitArray, byte[])
 */
abstract class PathNode {
  static final PathNode EMPTY_NODE = new EdgeNode(null, 0, 0);

  private final PathNode parent;

  PathNode(PathNode parent) {
    this.parent = parent;
  }

  final PathNode appendEdge(int value, int length) {
    return new EdgeNode(this, value, length);
  }

  final PathNode appendBlock(int pos, int length) {
    return new BlockNode(this, pos, length);
  }

  abstract void writeTo(BitArray dest, byte[] source);

  final PathNode getParent() {
    return parent;
  }
}
