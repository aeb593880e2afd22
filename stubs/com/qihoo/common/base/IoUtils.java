// Stands in for the vendor's common library (com.qihoo.common.base): closing without caring about errors.
package com.qihoo.common.base;

import java.io.Closeable;

public class IoUtils {
    public static void closeQuietly(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (Exception ignored) {
        }
    }
}
