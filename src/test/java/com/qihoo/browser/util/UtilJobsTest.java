/*
 * Checks three utility classes under Robolectric, so Bitmap and the application Context work
 * without a device. A large PNG must decode down near a requested size. The device id must stay
 * the same across calls and match IdentityPrefs. A so.com search URL gains the chl parameter while
 * an example.org one is left as is. IMEI lookup and the font setting must give their fallback or
 * configured answers.
 */
package com.qihoo.browser.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.qihoo.browser.settings.AppSettings;
import com.qihoo.browser.settings.identity.IdentityPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilJobsTest {

    @Test
    public void bitmapDecoderSamplesDownToTheRequestedSize() {
        Bitmap big = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        big.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] bytes = out.toByteArray();
        Bitmap small = BitmapDecoder.decodeSampledBitmap(bytes, 0, bytes.length, 200, 150);
        // The 800 by 600 source asked for 200 by 150 passes with any width from 200 to 400, such
        // as a sample of 4 (800 / 4 = 200) or 2 (800 / 2 = 400).
        assertTrue(small.getWidth() <= 400 && small.getWidth() >= 200);
    }

    @Test
    public void systemInfoKeepsItsDeviceIdAndTagsSearchUrlsWithTheChannel() {
        String id = SystemInfo.getDeviceId();
        assertEquals(id, SystemInfo.getDeviceId());
        assertEquals(id, IdentityPrefs.getDeviceId());
        String channel = SystemInfo.getChannel();
        assertEquals("https://www.so.com/s?q=a&chl=" + channel, SystemInfo.addChannelToUrl("https://www.so.com/s?q=a"));
        // A URL on another host must come back unchanged.
        assertEquals("https://example.org/?q=a", SystemInfo.addChannelToUrl("https://example.org/?q=a"));
    }

    @Test
    public void systemUtilsFallBackWithoutIdsAndHonourTheFontSetting() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("360_DEFAULT_IMEI", SystemUtils.getImei(context, true));
        assertEquals("", SystemUtils.getImei(context, false));
        AppSettings.BrowserSettings.edit().putBoolean("system_font_disabled", true).apply();
        assertFalse(SystemUtils.shouldFollowSystemFont());
    }
}
