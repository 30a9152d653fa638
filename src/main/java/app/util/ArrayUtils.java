/*
 * Searches an array linearly, comparing elements with ObjectUtils.equal, and reports whether the
 * value occurs.
 */
package app.util;

import app.signin.internal.ObjectUtils;

public final class ArrayUtils {

    public static <T> boolean contains(T[] arr, T value) {
        int index = indexOf(arr, value);
        return index >= 0;
    }

    private static <T> int indexOf(T[] arr, T value) {
        // A null array counts as empty, so the loop never runs and -1 is returned.
        int len = arr != null ? arr.length : 0;
        for (int i = 0; i < len; i++) {
            if (ObjectUtils.equal(arr[i], value)) {
                return i;
            }
        }
        return -1;
    }
}
