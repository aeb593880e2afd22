/*
 * Declares a barcode service contract, marked @Keep: string key and format-name constants for the
 * extra map passed to generate and scan, a default width and height of 500, and a setter for a
 * BarcodeInterceptor.
 */
package com.qihoo.browser.barcode;

import com.qihoo.messenger.annotation.Keep;

import java.util.Map;

@Keep
public interface BarcodeApi {

    /**
     * Keys and format names are plain String constants, so callers can place them in the untyped
     * otherExtra map directly.
     */
    public static final String P_BARCODE_FORMAT = "code_format";

    public static final String P_BARCODE_FORMAT_UPC_A = "UPC_A";

    public static final String P_BARCODE_FORMAT_UPC_E = "UPC_E";

    public static final String P_BARCODE_FORMAT_EAN_13 = "EAN_13";

    public static final String P_BARCODE_FORMAT_EAN_8 = "EAN_8";

    public static final String P_BARCODE_FORMAT_RSS_14 = "RSS_14";

    public static final String P_BARCODE_FORMAT_CODE_39 = "CODE_39";

    public static final String P_BARCODE_FORMAT_CODE_93 = "CODE_93";

    public static final String P_BARCODE_FORMAT_CODE_128 = "CODE_128";

    public static final String P_BARCODE_FORMAT_ITF = "ITF";

    public static final String P_BARCODE_FORMAT_CODABAR = "CODABAR";

    public static final String P_BARCODE_FORMAT_RSS_EXPANDED = "RSS_EXPANDED";

    public static final String P_BARCODE_FORMAT_QR_CODE = "QR_CODE";

    public static final String P_BARCODE_FORMAT_UPC_EAN_EXTENSION = "UPC_EAN_EXTENSION";

    public static final String P_WIDTH = "width";

    public static final String P_HEIGHT = "height";

    public static final String P_FOREGROUND = "foreground";

    public static final String P_BACKGROUND = "background";

    /**
     * Both defaults are 500, pairing by name with the width and height keys above.
     */
    public static final int P_DEFAULT_WIDTH = 500;

    public static final int P_DEFAULT_HEIGHT = 500;


    public void setInterceptor(BarcodeInterceptor interceptor);

    /**
     * otherExtra is a raw Map, so its key and value types are not checked at compile time.
     */
    public boolean generate(String input, String inputType, Map otherExtra);

    public String scan(String type, Map otherExtra);

}
