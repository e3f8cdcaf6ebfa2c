// Stand-in for Google Play services (not available here): only the members this game calls.
package com.google.android.gms.common.util;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    /** Joins the arrays, in order, into one new array. */
    public static byte[] concatByteArrays(byte[]... arrays) {
        int length = 0;
        for (byte[] array : arrays) {
            length += array.length;
        }
        byte[] joined = new byte[length];
        int pos = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, joined, pos, array.length);
            pos += array.length;
        }
        return joined;
    }
}
