// Stand-in for the barcode plugin ("barcode_scanx", com.qihoo.barcodescan), which can't be had: implements the
// app's BarcodeApi by handing on to ZXing. generate writes the image to the PNG file named by the extra "output";
// scan reads the image file named by the extra "input" and hands the text to the installed interceptor.
package com.qihoo.barcodescan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.qihoo.browser.barcode.BarcodeApi;
import com.qihoo.browser.barcode.BarcodeInterceptor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;

public class BarcodeScanner implements BarcodeApi {
    public static final String P_OUTPUT = "output";
    public static final String P_INPUT = "input";
    private BarcodeInterceptor interceptor;

    @Override
    public void setInterceptor(BarcodeInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    private static int intOf(Map extra, String key, int fallback) {
        Object v = extra == null ? null : extra.get(key);
        return v == null ? fallback : Integer.parseInt(v.toString());
    }

    /** Encodes input as the asked format (QR by default), size and colours; false when it can't. */
    @Override
    public boolean generate(String input, String inputType, Map otherExtra) {
        try {
            Object name = otherExtra == null ? null : otherExtra.get(P_BARCODE_FORMAT);
            BarcodeFormat format = BarcodeFormat.valueOf(name == null ? P_BARCODE_FORMAT_QR_CODE : name.toString());
            int width = intOf(otherExtra, P_WIDTH, P_DEFAULT_WIDTH);
            int height = intOf(otherExtra, P_HEIGHT, P_DEFAULT_HEIGHT);
            int fg = intOf(otherExtra, P_FOREGROUND, 0xFF000000);
            int bg = intOf(otherExtra, P_BACKGROUND, 0xFFFFFFFF);
            BitMatrix matrix = new MultiFormatWriter().encode(input, format, width, height,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++)
                for (int x = 0; x < matrix.getWidth(); x++) pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? fg : bg;
            Bitmap bitmap = Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            File out = new File(otherExtra.get(P_OUTPUT).toString());
            if (out.getParentFile() != null) out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
        } catch (Exception e) {
            return false;
        }
    }

    /** Reads the barcode in the input image; the text goes to the interceptor. null when there is none. */
    @Override
    public String scan(String type, Map otherExtra) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(otherExtra.get(P_INPUT).toString());
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
            if (interceptor != null) interceptor.process(text);
            return text;
        } catch (Exception e) {
            return null;
        }
    }
}
