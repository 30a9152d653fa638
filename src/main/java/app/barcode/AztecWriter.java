/*
 * Encodes a string as an Aztec symbol with ZXing and draws it, scaled and centred, into a bit
 * matrix of at least the requested size. The public encode methods read the charset,
 * error-correction percentage and layer count from optional hints. When a hint is absent they use
 * ISO-8859-1, 33 and 0. They pass these to encodeAztec, which turns the text into bytes, runs the
 * ZXing encoder and hands the symbol to renderMatrix for integer scaling.
 */
package app.barcode;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

public final class AztecWriter implements Writer {

    private static BitMatrix encodeAztec(String contents, BarcodeFormat format,
                                         int width, int height, Charset charset,
                                         int eccPercent, int layers) {
        // Any format other than AZTEC is rejected with an IllegalArgumentException before encoding
        // starts.
        if (format != BarcodeFormat.AZTEC) {
            throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
        }

        AztecCode aztec = Encoder.encode(contents.getBytes(charset), eccPercent, layers);

        return renderMatrix(aztec, width, height);
    }

    private static BitMatrix renderMatrix(AztecCode aztec, int width, int height) {
        BitMatrix matrix = aztec.getMatrix();
        if (matrix == null) {
            throw new IllegalStateException();
        }

        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        // The output is never smaller than the symbol: a requested width or height below the
        // symbol's size is raised to that size.
        int outputWidth = Math.max(width, matrixWidth);
        int outputHeight = Math.max(height, matrixHeight);

        // The smaller whole-number factor is used for both axes so that modules stay square; e.g.
        // a 15x15 symbol asked into 100x60 gives min(6, 4) = 4.
        int scale = Math.min(outputWidth / matrixWidth, outputHeight / matrixHeight);
        // Leftover space is split evenly on both sides to centre the symbol; in the example above,
        // left padding is (100 - 60) / 2 = 20 and top padding is (60 - 60) / 2 = 0.
        int leftPadding = (outputWidth - (matrixWidth * scale)) / 2;
        int topPadding = (outputHeight - (matrixHeight * scale)) / 2;

        BitMatrix output = new BitMatrix(outputWidth, outputHeight);

        for (int inputY = 0, outputY = topPadding; inputY < matrixHeight; inputY++, outputY+= scale) {
            // Write the contents of this row of the barcode
            for (int inputX = 0, outputX = leftPadding; inputX < matrixWidth; inputX++, outputX += scale) {
                if (matrix.get(inputX, inputY)) {
                    // Each dark module becomes a scale-by-scale block of set pixels starting at
                    // the current output position.
                    output.setRegion(outputX, outputY, scale, scale);
                }
            }
        }
        return output;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                                   Map<EncodeHintType, ?> hints) {
        // These defaults apply when hints is null or lacks a key.
        Charset charset = StandardCharsets.ISO_8859_1;
        int eccPercent = 33;
        int layers = 0;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                // Hint values are read through toString, so either a typed value (Charset,
                // Integer) or its string form is accepted.
                charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
            }
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                eccPercent = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.AZTEC_LAYERS)) {
                layers = Integer.parseInt(hints.get(EncodeHintType.AZTEC_LAYERS).toString());
            }
        }
        return encodeAztec(contents, format, width, height, charset, eccPercent, layers);
    }

}
