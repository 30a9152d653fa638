/*
 * Lookup tables for changing character mode. Rows are the current mode and columns the target,
 * both numbered as in MODE_NAMES, with zero on the switch diagonal. A switch entry splits into
 * entry >> 16 bits and code entry & 0xFFFF. Example: SWITCH_CODES[0][1] is (5 << 16) + 28, so 28
 * in 5 bits. SWITCH_CODES[0][4] packs two 5-bit codes, 29 then 30, as the 10-bit value (29 << 5) +
 * 30.
 */
package sm.encoder;

/**
 * The Aztec character modes (0 upper, 1 lower, 2 digit, 3 mixed, 4 punctuation) and the codes
 * that move between them.
 */
final class ModeTables {
  /**
   * Indexed by mode number; for example, MODE_NAMES[2] is "DIGIT".
   */
  static final String[] MODE_NAMES = {"UPPER", "LOWER", "DIGIT", "MIXED", "PUNCT"};

  /**
   * SWITCH_CODES[from][to] latches from one mode to another: the bit count in the high 16 bits,
   * the code in the low 16 bits.
   */
  static final int[][] SWITCH_CODES = {
      {0, (5 << 16) + 28, (5 << 16) + 30, (5 << 16) + 29, (10 << 16) + (29 << 5) + 30},
      {(9 << 16) + (30 << 4) + 14, 0, (5 << 16) + 30, (5 << 16) + 29, (10 << 16) + (29 << 5) + 30},
      {(4 << 16) + 14, (9 << 16) + (14 << 5) + 28, 0, (9 << 16) + (14 << 5) + 29,
          (14 << 16) + (14 << 10) + (29 << 5) + 30},
      {(5 << 16) + 29, (5 << 16) + 28, (10 << 16) + (29 << 5) + 30, 0, (5 << 16) + 30},
      {(5 << 16) + 31, (10 << 16) + (31 << 5) + 28, (10 << 16) + (31 << 5) + 30, (10 << 16) + (31 << 5) + 29, 0},
  };

  /**
   * SHIFT_CODES[from][to] shifts for one character into another mode; -1 where no shift exists.
   */
  static final int[][] SHIFT_CODES = {
      {-1, -1, -1, -1, 0},
      {28, -1, -1, -1, 0},
      {15, -1, -1, -1, 0},
      {-1, -1, -1, -1, 0},
      {-1, -1, -1, -1, -1},
  };

  private ModeTables() {
  }
}
