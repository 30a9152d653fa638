/*
 * Checks the QR, Aztec and PDF417 writers by encoding one fixed text and drawing the BitMatrix as
 * ARGB pixels with a white margin. The pixels are then decoded with the barcode library's
 * MultiFormatReader, restricted to the expected format. A writer asked for a format it does not
 * produce must throw IllegalArgumentException.
 */
package barcode;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;

import java.util.Collections;

import app.barcode.AztecWriter;
import barcode.pdf417.PDF417Writer;
import sm.qrcode.QrCodeWriter;

/**
 * Each writer's matrix is read back by the barcode library's own reader.
 */
public class BarcodeWritersTest {
    private static final String TEXT = "Shopping: milk, eggs 12";

    @Test
    public void writersEncodeTextThatDecodesBack() throws Exception {
        assertEquals(TEXT, decode(new QrCodeWriter(), BarcodeFormat.QR_CODE, 200, 200));
        assertEquals(TEXT, decode(new AztecWriter(), BarcodeFormat.AZTEC, 200, 200));
        // PDF417 gets a 400x200 area, twice as wide as the square codes.
        assertEquals(TEXT, decode(new PDF417Writer(), BarcodeFormat.PDF_417, 400, 200));
    }

    @Test(expected = IllegalArgumentException.class)
    public void writerRefusesAnotherFormat() throws Exception {
        new QrCodeWriter().encode(TEXT, BarcodeFormat.AZTEC, 100, 100);
    }

    private static String decode(Writer writer, BarcodeFormat format, int width, int height) throws Exception {
        BitMatrix matrix = writer.encode(TEXT, format, width, height);
        // A white border around the matrix, as on paper.
        int border = 20;
        // For example, a 200x200 matrix becomes a 240x240 image, and pixel (20,20) maps to matrix
        // cell (0,0).
        int w = matrix.getWidth() + 2 * border;
        int h = matrix.getHeight() + 2 * border;
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int mx = x - border;
                int my = y - border;
                // Pixels whose mapped cell is negative or past the matrix size stay white, forming
                // the margin.
                boolean black = mx >= 0 && my >= 0 && mx < matrix.getWidth() && my < matrix.getHeight() && matrix.get(mx, my);
                // Opaque black or white, stored row by row at y * w + x as RGBLuminanceSource
                // reads them.
                pixels[y * w + x] = black ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        // The hint limits decoding to the one expected format, so text read as some other format
        // cannot pass; if nothing decodes, decode throws.
        return new MultiFormatReader().decode(bitmap,
                Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(format))).getText();
    }
}
