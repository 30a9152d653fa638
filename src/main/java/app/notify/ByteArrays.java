/*
 * Joins byte arrays into one new array in iteration order.
 */
package app.notify;

public class ByteArrays {

    public static byte[] concat(Iterable<byte[]> arrays) {
        int size = 0;
        // The iterable is walked twice, first to find the total size and then to copy, so it must
        // yield the same arrays both times; an empty iterable gives an empty array.
        for (byte[] arr: arrays) {
            size += arr.length;
        }
        byte[] result = new byte[size];
        int offset = 0;
        for (byte[] arr: arrays) {
            int length = arr.length;
            System.arraycopy(arr, 0, result, offset, length);
            offset += length;
        }
        return result;
    }
}
