/*
 * Sets up a java.util.logging handler that writes to one file, and reads that file back as
 * compressed text. The size limit is checked only when a handler is created. An oversized file is
 * truncated at that point and otherwise appended to, so the file can grow past the limit while a
 * handler runs.
 */
package sm.sync;

import android.util.Base64OutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;
import java.util.zip.GZIPOutputStream;

import sm.util.io.Streams;

public class LogFileHandler {

    private final File file;
    private final long sizeLimit;
    private final Level level;
    private final Streams copier;

    public LogFileHandler(File file, long sizeLimit, Level level, Streams copier) {
        this.file = file;
        this.sizeLimit = sizeLimit;
        this.level = level;
        this.copier = copier;
    }

    public Handler createHandler() throws FileNotFoundException {
        Formatter formatter = new Formatter() {
            @Override
            public String format(LogRecord record) {
                if (record == null) {
                    return "";
                }
                long timestamp = record.getMillis();
                Level level = record.getLevel();
                String loggerName = record.getLoggerName();
                String msg = this.formatMessage(record);

                // Formats one line per record: timestamp in hex right-aligned to 11 places, level
                // padded to 7, logger name, a tab, then the message. For example, 1000 ms prints
                // as eight spaces followed by 3e8.
                return String.format("%11x %7s %s\t%s\n", timestamp, level.getName(), loggerName, msg);

            }
        };
        FileOutputStream output;
        // clean up if file is too big
        if (file.length() > sizeLimit) {
            output = new FileOutputStream(file);
        } else {
            output = new FileOutputStream(file, true);
        }
        BufferedOutputStream buffered = new BufferedOutputStream(output);
        // StreamHandler and the buffered stream hold records in memory until flushed, so
        // readCompressed sees only what has reached the file.
        Handler handler = new StreamHandler(buffered, formatter);
        handler.setLevel(level);
        return handler;
    }

    public String readCompressed() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Base64OutputStream base64Os = new Base64OutputStream(baos, android.util.Base64.DEFAULT);
        // Bytes flow from the file through gzip and base64 into memory. Closing gzipOs also closes
        // the base64 stream and makes it write its final output, so the array is read only after
        // that close.
        GZIPOutputStream gzipOs = new GZIPOutputStream(base64Os);
        try {
            InputStream input = new BufferedInputStream(new FileInputStream(file));
            try {
                copier.copy(input, gzipOs);
            } finally {
                input.close();
            }
        } finally {
            gzipOs.close();
        }

        byte[] bytes = baos.toByteArray();

        // Base64 output is ASCII, so the default charset decodes it unchanged.
        return new String(bytes);
    }
}
