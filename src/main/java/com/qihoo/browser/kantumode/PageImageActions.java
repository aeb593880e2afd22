/*
 * Long-press on a page image: show reads the WebView's hit result and builds a two-item popup
 * tagged with the image address. A choice goes to open, which downloads the image bytes on a
 * worker thread and returns to the UI thread to show a toast on failure, start ImageInfoActivity
 * with the byte size and dimensions, or decode the image fully and lay the doodle editor over the
 * screen. The action codes are the ids the popup hands back to its listener.
 */
package com.qihoo.browser.kantumode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.doria.busy.BusyTaskHelper;
import com.qihoo.browser.dialog.ActionPopup;
import com.qihoo.browser.kantumode.view.WebPageImageGraffitiView;
import com.qihoo.browser.util.ToastHelper;
import com.truefruit.browser.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/** A page image's long-press menu: its info (ImageInfoActivity) and doodling on it (WebPageImageGraffitiView). */
public class PageImageActions {
    public static final int ACTION_INFO = 0;
    public static final int ACTION_DOODLE = 1;

    /** Shows the menu when the press is on an image; false otherwise. */
    public static boolean show(final Activity activity, WebView webView) {
        WebView.HitTestResult hit = webView.getHitTestResult();
        // For these two hit types getExtra holds the image address; any other press returns false
        // so the caller can handle it.
        if (hit == null || (hit.getType() != WebView.HitTestResult.IMAGE_TYPE
                && hit.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) || hit.getExtra() == null) {
            return false;
        }
        ActionPopup popup = new ActionPopup(activity);
        // Cleared first so the popup shows only the two items below.
        popup.hideAll();
        popup.showItem(R.string.sv, ACTION_INFO);
        popup.showItem(R.string.image_menu_doodle, ACTION_DOODLE);
        popup.setTag(hit.getExtra());
        // The tag comes back as an Object, so it is turned back into the address string.
        popup.setListener((type, tag) -> open(activity, type, String.valueOf(tag)));
        popup.showNearAnchor(webView, -1, false);
        return true;
    }

    /** Fetches the image, then opens the tool for it. */
    public static void open(final Activity activity, final int action, final String url) {
        BusyTaskHelper.executeAsync(() -> {
            byte[] bytes = fetch(url);
            BusyTaskHelper.runOnUiThread(() -> {
                // The screen may have closed while the download ran.
                if (activity.isFinishing()) return;
                if (bytes == null) {
                    ToastHelper.getInstance().show(activity, R.string.image_load_failed);
                } else if (action == ACTION_INFO) {
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    // Reads only the dimensions, without allocating pixels; for bytes that are not
                    // an image, outWidth and outHeight are set to -1 and passed on as such.
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
                    activity.startActivity(new Intent(activity, ImageInfoActivity.class).putExtra("url", url)
                            .putExtra("size", bytes.length).putExtra("width", bounds.outWidth)
                            .putExtra("height", bounds.outHeight));
                } else {
                    doodle(activity, BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                }
            });
        });
    }

    /** Lays the doodle editor over the screen; it goes when it reports its close. */
    public static WebPageImageGraffitiView doodle(Activity activity, Bitmap bitmap) {
        final WebPageImageGraffitiView view = new WebPageImageGraffitiView(activity);
        view.setCacheImageView(bitmap);
        view.setFrom("PageImage");
        view.setActionListener(code -> {
            // After removal the parent is null, so a repeated report does nothing.
            if (code == 66912263 && view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        });
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    static byte[] fetch(String url) {
        // Reads the whole response into memory; any failure, a bad address included, returns null,
        // which open shows as a toast. The stream closes on every path.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
