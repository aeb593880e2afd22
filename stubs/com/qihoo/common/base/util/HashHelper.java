// Stand-in for the vendor's common library (com.qihoo.common), which no registry serves.
package com.qihoo.common.base.util;

import com.qihoo.common.base.Md5Util;

public class HashHelper {
    public static String hash(String text) { return Md5Util.md5(text); }
}
