package barcode.pdf417;

import java.nio.charset.Charset;
import java.util.Map;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;

/**
 * This object renders a PDF417 code as a {@link BitMatrix}.
 */
public final class PDF417Writer implements Writer {

    /**
     * Only PDF_417 is accepted. With null hints the margin is 30 and the error correction level is
     * 2.
     */
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return encode(contents, format, width, height, null);
    }

    @Override
    public final BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                                        Map<EncodeHintType, ?> hints)
            throws WriterException {
        final int errorCorrectionLevel;

        if (format != BarcodeFormat.PDF_417) {
            throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
        }

        final Dimensions errorCorrectionDimensions;
        final int marginSize;
        final PDF417 encoder = new PDF417();

        if (hints != null) {
            // Hint values go through toString, so a Boolean or the String "true" both work; a
            // non-numeric MARGIN or ERROR_CORRECTION throws NumberFormatException.
            if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
                encoder.setCompact(
                        Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
            }
            if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
                encoder.setCompaction(com.google.zxing.pdf417.encoder.Compaction.valueOf(
                        hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
            }
            if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
                // The dimensions hint must be a Dimensions instance or the cast throws ClassCastException.
                errorCorrectionDimensions = ((Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS));
                encoder.setDimensions(errorCorrectionDimensions.getMaxCols(),
                                      errorCorrectionDimensions.getMinCols(),
                                      errorCorrectionDimensions.getMaxRows(),
                                      errorCorrectionDimensions.getMinRows());
            }
            if (hints.containsKey(EncodeHintType.MARGIN)) {
                marginSize = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            } else {
                marginSize = 30;
            }
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                errorCorrectionLevel =
                        Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            } else {
                errorCorrectionLevel = 2;
            }
            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                encoder.setEncoding(Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString()));
            }

        } else {
            marginSize = 30;
            errorCorrectionLevel = 2;
        }

        return encodeMatrix(encoder, contents, errorCorrectionLevel, width, height, marginSize);
    }

    /**
     * Takes care of scaling the matrix from PDF417 specific dimensions to
     * output dimensions.
     *
     * @param encoder The PDF417 encoder
     * @param msg The original message
     * @param errorCorrectionLevel the error correction level for this barcode
     * @param width the width in pixels for the final matrix
     * @param height the height in pixels for the final matrix
     * @param margin the margin size in pixels (in image space)
     * @return the new matrix
     */
    private static BitMatrix encodeMatrix(PDF417 encoder,
                                                String msg, int errorCorrectionLevel,
                                                int width, int height, int margin) throws WriterException {
        encoder.generateBarcodeLogic(msg, errorCorrectionLevel);
        boolean flipped = false;
        final byte[][] originalScale = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);
        byte[][] rotated = originalScale;
        // Rotates when a portrait request meets a landscape matrix, or the reverse, so the long
        // sides line up.
        if ((height > width) != (rotated[0].length < rotated.length)) {
            rotated = rotate90(rotated);
            flipped = true;
        }

        // Integer division, so the scale rounds down: for a 200x100 request and a 68x30 matrix,
        // scaleX is 2 and scaleY is 3, so scale is 2. A matrix larger than the request gives 0 and
        // stays unscaled.
        final int scaleX = width / rotated[0].length;
        final int scaleY = height / rotated.length;
        final int scale = scaleX < scaleY ? scaleX : scaleY;

        if (scale > 1) {
            final byte[][] scaledMatrix = encoder
                    .getBarcodeMatrix()
                    .getScaledMatrix(scale, scale * 4);
            // The scaled matrix is rebuilt unrotated, so it is turned again to match the
            // orientation chosen above.
            rotated = flipped ? rotate90(scaledMatrix) : scaledMatrix;
        }
        return toBitMatrix(rotated, margin);
    }

    /**
     * Turns an array holding the values of the PDF 417 into a bit matrix.
     * 
     * @param input a byte array of information with 1 is black, and 0 is white
     * @param margin border around the barcode
     * @return BitMatrix of the input
     */
    private static BitMatrix toBitMatrix(byte[][] input, int margin) {
        // The margin is added on both sides: 68 columns with a margin of 30 give a width of 128.
        int width = input[0].length + (margin << 1);
        int height = input.length + (margin << 1);

        BitMatrix output = new BitMatrix(width, height);
        output.clear();
        // Input rows are copied in reverse order: yOutput falls by one each time y rises by one.
        for (int y = 0, yOutput = output.getHeight() - margin - 1; y < input.length; y++, yOutput--) {
            byte[] inputY = input[y];
            for (int x = 0; x < input[0].length; x++) {
                // Zero is white in the bytematrix
                if (inputY[x] == 1) {
                    output.set(x + margin, yOutput);
                }
            }
        }
        return output;
    }

    /**
     * Takes the array and rotates it 90 degrees
     */
    private static byte[][] rotate90(byte[][] input) {
        byte[][] output = new byte[input[0].length][input.length];
        for (int y = 0; y < input.length; y++) {
            // Input row y becomes output column length-y-1. For example, a 2x3 input gives a 3x2
            // output, and input[0][x] lands in output[x][1].
            int inverseY = input.length - y - 1;
            for (int x = 0; x < input[0].length; x++) {
                output[x][inverseY] = input[y][x];
            }
        }
        return output;
    }
}
