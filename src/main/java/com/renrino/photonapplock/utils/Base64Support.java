package com.renrino.photonapplock.utils;

import android.util.Base64;

/**
 * Base64 for MyData's stored values; the flags are android.util.Base64's.
 */
public class Base64Support {
    public static byte[] encode(byte[] input, int flags) {
        return Base64.encode(input, flags);
    }

    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }
}
