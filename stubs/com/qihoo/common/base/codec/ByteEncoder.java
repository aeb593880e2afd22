// Stands in for the vendor common library's byte encoder (used to keep account tokens encoded
// in the profile store): Base64 without line breaks.
package com.qihoo.common.base.codec;

import android.util.Base64;

public final class ByteEncoder {
    private ByteEncoder() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
