package sm.qr;

/**
 * Penalty scores over a BitMatrix. Only cells equal to 1 count as dark.
 */
final class QrMaskPattern {

    /**
     * Penalizes runs of five or more same-colored cells, along rows or along columns.
     */
    private static int countRuns(BitMatrix matrix, boolean transposed) {
        int penalty = 0;
        // With transposed true, each i is a row (array[i][j]). With false, each i is a column.
        int iLimit = transposed ? matrix.getHeight() : matrix.getWidth();
        int jLimit = transposed ? matrix.getWidth() : matrix.getHeight();
        byte[][] array = matrix.getBits();
        for (int i = 0; i < iLimit; i++) {
            int numSameBitCells = 0;
            // -1 never equals a cell value, so the first cell always starts a new run.
            int prevBit = -1;
            for (int j = 0; j < jLimit; j++) {
                int bit = transposed ? array[i][j] : array[j][i];
                if (bit == prevBit) {
                    numSameBitCells++;
                } else {
                    if (numSameBitCells >= 5) {
                        // A run of n >= 5 scores n - 2. For example, 5 cells score 3 and 7 cells
                        // score 5.
                        penalty += (numSameBitCells - 5) + 3;
                    }
                    numSameBitCells = 1;  // Include the cell itself.
                    prevBit = bit;
                }
            }
            // A run that reaches the edge has no colour change to close it, so it is scored here.
            if (numSameBitCells >= 5) {
                penalty += (numSameBitCells - 5) + 3;
            }
        }
        return penalty;
    }

    /**
     * Penalizes 2x2 blocks of the same color.
     */
    static int countBlocks(BitMatrix matrix) {
        int penalty = 0;
        byte[][] array = matrix.getBits();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Try finding 2x2 blocks.
        for (int y = 0; y < height - 1; y++) {
            byte[] arrayY = array[y];
            for (int x = 0; x < width - 1; x++) {
                byte value = arrayY[x];
                if (value == arrayY[x + 1] && value == array[y + 1][x] && value == array[y + 1][x + 1]) {
                    penalty++;
                }
            }
        }
        return 3 * penalty;  // Multiply by N2 = 3.
    }

    /**
     * Penalizes 1011101 patterns in rows and columns that have four light cells
     * on either side (clipped at the symbol edge).
     */
    static int countFinderPatterns(BitMatrix matrix) {
        int score = 0;
        byte[][] array = matrix.getBits();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte[] arrayY = array[y];
                // row
                if (x + 6 < width &&
                        arrayY[x] == 1 && arrayY[x + 1] == 0 && arrayY[x + 2] == 1 &&
                        arrayY[x + 3] == 1 && arrayY[x + 4] == 1 && arrayY[x + 5] == 0 &&
                        arrayY[x + 6] == 1 &&
                        (isRowClear(arrayY, x - 4, x) || isRowClear(arrayY, x + 7, x + 11))
                        ) {
                    score++;
                }
                // column
                if (y + 6 < height &&
                        array[y][x] == 1 && array[y + 1][x] == 0 && array[y + 2][x] == 1 &&
                        array[y + 3][x] == 1 && array[y + 4][x] == 1 && array[y + 5][x] == 0 &&
                        array[y + 6][x] == 1 &&
                        (isColumnClear(array, x, y - 4, y) || isColumnClear(array, x, y + 7, y + 11))
                        ) {
                    score++;
                }
            }
        }
        return score * 40;
    }

    /**
     * Penalizes how far the share of dark cells deviates from 50%, 10 points for each full 5% step.
     */
    static int calculateBalance(BitMatrix matrix) {
        int numDarkCells = 0;
        byte[][] array = matrix.getBits();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        for (int y = 0; y < height; y++) {
            byte[] arrayY = array[y];
            for (int x = 0; x < width; x++) {
                if (arrayY[x] == 1) {
                    numDarkCells += 1;
                }
            }
        }
        int numTotalCells = matrix.getHeight() * matrix.getWidth();
        // Truncates to whole 5% steps. For example, 21x21 = 441 cells with 260 dark gives |520 -
        // 441| * 10 / 441 = 1, which is 10 points. A zero-sized matrix throws ArithmeticException.
        int fivePercentVariances = (Math.abs(numDarkCells * 2 - numTotalCells) * 10) / numTotalCells;
        return fivePercentVariances * 10;  // Multiply by N4 = 10.
    }

    /**
     * Returns true if the cell at column {@code x} and row {@code y} is inverted by the given mask pattern.
     *
     * @param maskPattern Pattern (or reference) of the used mask
     * @param x           Column (horizontal) position of a cell.
     * @param y           Row (vertical) position of a cell.
     * @return The mask bit of the cell.
     */
    static boolean isMasked(int maskPattern, int x, int y) {
        // The result is 0 exactly for masked cells. Patterns outside 0..7 throw.
        int result;
        switch (maskPattern) {
            case 0:
                result = (y + x) & 0x1;
                break;
            case 1:
                result = y & 0x1;
                break;
            case 2:
                result = x % 3;
                break;
            case 3:
                result = (y + x) % 3;
                break;
            case 4:
                result = ((y / 2) + (x / 3)) & 0x1;
                break;
            case 5:
                int temp = y * x;
                // This sum is zero only when x*y is divisible by 6. For example, x = 2, y = 3 is
                // masked.
                result = (temp & 0x1) + (temp % 3);
                break;
            case 6:
                temp = y * x;
                result = (((temp & 0x1) + (temp % 3)) & 0x1);
                break;
            case 7:
                temp = y * x;
                result = (((temp % 3) + ((y + x) & 0x1)) & 0x1);
                break;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
        return result == 0;
    }

    /**
     * endX is exclusive. Both ends are clipped to the row, so a window lying fully outside returns
     * true. isColumnClear does the same for columns.
     */
    private static boolean isRowClear(byte[] row, int startX, int endX) {
        for (int x = Math.max(startX, 0), limit = Math.min(endX, row.length); x < limit; x++) {
            if (row[x] == 1) {
                return false;
            }
        }
        return true;
    }

    private static boolean isColumnClear(byte[][] bits, int x, int startY, int endY) {
        for (int y = Math.max(startY, 0), limit = Math.min(endY, bits.length); y < limit; y++) {
            if (bits[y][x] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sum of the run penalties over rows and columns.
     */
    static int calculatePenalty(BitMatrix matrix) {
        // The block, finder and balance scores are not included here.
        return countRuns(matrix, true) + countRuns(matrix, false);
    }
}
