/*
 * Computes a CRC32 over a zip file's central directory. centralDirectoryCrc opens the file
 * read-only, findEndOfCentralDirectory reads the directory's size and offset from the end record,
 * and computeCrc hashes exactly that byte range. The file is closed in finally even when the
 * search throws.
 */
package sm.zip;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipException;

final class ZipUtils {
  static long computeCrc(RandomAccessFile raf, EndOfCentralDirectory body) throws IOException {
    CRC32 crc = new CRC32();
    long size = body.size;
    raf.seek(body.offset);

    int nread;
    byte[] nBuffer = new byte[16384];
    // Reads in chunks of at most 16384 bytes until size reaches zero or read returns -1. For
    // example, a 40000-byte directory is read as 16384, 16384 and 7232 bytes.
    for(nread = (int)Math.min(16384L, size); (nread = raf.read(nBuffer, 0, nread)) != -1; nread = (int)Math.min(16384L, size)) {
      crc.update(nBuffer, 0, nread);
      size -= (long)nread;
      if (size == 0L) {
        break;
      }
    }

    return crc.getValue();
  }

  // Scans backwards from the end of the file for the end of central directory signature.
  static EndOfCentralDirectory findEndOfCentralDirectory(RandomAccessFile raf) throws IOException, ZipException {
    // 22 bytes is the smallest possible end record, so this is the last position where it could
    // start.
    long length = raf.length() - 22L;
    if (length < 0L) {
      throw new ZipException("File too short to be a zip file: " + raf.length());
    } else {
      // The search goes back at most 65536 further bytes, which covers the longest allowed archive
      // comment.
      long stop = Math.max(0L, length - 65536L);
      // readInt is big-endian, so the little-endian signature is byte-reversed before the
      // comparison.
      int ENDSIG = Integer.reverseBytes(101010256);

      do {
        raf.seek(length);
        if (raf.readInt() == ENDSIG) {
          // These skips pass the two disk numbers and two entry counts, each two bytes, to reach
          // the size and offset fields.
          raf.skipBytes(2);
          raf.skipBytes(2);
          raf.skipBytes(2);
          raf.skipBytes(2);
          EndOfCentralDirectory eoCd = new EndOfCentralDirectory();
          // Masking keeps the unsigned 32-bit value positive once it is widened to a long.
          eoCd.size = (long)Integer.reverseBytes(raf.readInt()) & 4294967295L;
          eoCd.offset = (long)Integer.reverseBytes(raf.readInt()) & 4294967295L;
          return eoCd;
        }

        --length;
      } while(length >= stop);

      throw new ZipException("End Of Central Directory signature not found");
    }
  }

  static long centralDirectoryCrc(File f) throws IOException {
    RandomAccessFile raf = new RandomAccessFile(f, "r");

    long result;
    try {
      EndOfCentralDirectory eoCd = findEndOfCentralDirectory(raf);
      result = computeCrc(raf, eoCd);
    } finally {
      raf.close();
    }

    return result;
  }

  static class EndOfCentralDirectory {
    long size;
    long offset;

    EndOfCentralDirectory() {
    }
  }
}
