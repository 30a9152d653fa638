package barcode.pdf417;

import java.nio.charset.Charset;
import java.util.Map;

import sm.b6.b;
import sm.h6.d;
import sm.h6.e;
import sm.y5.a;
import sm.y5.c;
import sm.y5.g;
import sm.y5.h;

/**
 * This object renders a PDF417 code as a {@link b}.
 */
public final class PDF417Writer implements g {

    /**
     * Only PDF_417 is accepted. With null hints the margin is 30 and the error correction level is
     * 2.
     */
    @Override
    public final b a(String contents, a format, int width, int height,
                                        Map<c, ?> hints)
            throws h {
        final int errorCorrectionLevel;

        if (format != a.PDF_417) {
            throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
        }

        final d errorCorrectionDimensions;
        final int marginSize;
        final e encoder = new e();

        if (hints != null) {
            // Hint values go through toString, so a Boolean or the String "true" both work; a
            // non-numeric MARGIN or ERROR_CORRECTION throws NumberFormatException.
            if (hints.containsKey(c.PDF417_COMPACT)) {
                encoder.h(
                        Boolean.valueOf(hints.get(c.PDF417_COMPACT).toString()));
            }
            if (hints.containsKey(c.PDF417_COMPACTION)) {
                encoder.i(sm.h6.c.valueOf(
                        hints.get(c.PDF417_COMPACTION).toString()));
            }
            if (hints.containsKey(c.PDF417_DIMENSIONS)) {
                // The dimensions hint must be a d instance or the cast throws ClassCastException.
                errorCorrectionDimensions = ((d) hints.get(c.PDF417_DIMENSIONS));
                encoder.j(errorCorrectionDimensions.a(),
                                      errorCorrectionDimensions.c(),
                                      errorCorrectionDimensions.b(),
                                      errorCorrectionDimensions.d());
            }
            if (hints.containsKey(c.MARGIN)) {
                marginSize = Integer.parseInt(hints.get(c.MARGIN).toString());
            } else {
                marginSize = 30;
            }
            if (hints.containsKey(c.ERROR_CORRECTION)) {
                errorCorrectionLevel =
                        Integer.parseInt(hints.get(c.ERROR_CORRECTION).toString());
            } else {
                errorCorrectionLevel = 2;
            }
            if (hints.containsKey(c.CHARACTER_SET)) {
                encoder.k(Charset.forName(hints.get(c.CHARACTER_SET).toString()));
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
    private static b encodeMatrix(e encoder,
                                                String msg, int errorCorrectionLevel,
                                                int width, int height, int margin) throws h {
        encoder.e(msg, errorCorrectionLevel);
        boolean flipped = false;
        final byte[][] originalScale = encoder.f().b(1, 4);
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
                    .f()
                    .b(scale, scale * 4);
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
    private static b toBitMatrix(byte[][] input, int margin) {
        // The margin is added on both sides: 68 columns with a margin of 30 give a width of 128.
        int width = input[0].length + (margin << 1);
        int height = input.length + (margin << 1);

        b output = new b(width, height);
        output.c();
        // Input rows are copied in reverse order: yOutput falls by one each time y rises by one.
        for (int y = 0, yOutput = output.h() - margin - 1; y < input.length; y++, yOutput--) {
            byte[] inputY = input[y];
            for (int x = 0; x < input[0].length; x++) {
                // Zero is white in the bytematrix
                if (inputY[x] == 1) {
                    output.j(x + margin, yOutput);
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
