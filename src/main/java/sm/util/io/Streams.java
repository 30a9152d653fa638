/*
 * Blocking byte-stream helpers. readAll holds a whole stream in memory by copying it into a
 * ByteArrayOutputStream through copy.
 */
package sm.util.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads a stream to its end, or copies it into another.
 */
public class Streams {
    public static final Streams DEFAULT = new Streams();

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        // Reads in 8 KB chunks. read may return fewer bytes, so only the n bytes read are written
        // each time.
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        // Neither stream is closed here, so the caller keeps responsibility for both.
        return total;
    }
}
