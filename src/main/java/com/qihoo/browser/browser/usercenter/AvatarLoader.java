/*
 * Reads the avatar file whose path the account service reports, decodes it and hands the result to
 * the callback. All of this runs on a new thread, so the callback is called on that thread and not
 * on the caller's.
 */
package com.qihoo.browser.browser.usercenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.qihoo.browser.account.sdk.AccountSDK;
import com.qihoo.callback.ImageLoadCallback;

/** Loads the signed-in account's avatar (the image the account service keeps for it). */
public class AvatarLoader {
    public static void load(int width, int height, ImageLoadCallback callback) {
        new Thread(() -> {
            String path = AccountSDK.getAvatar();
            Bitmap bitmap = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                callback.deliverFailure(path, "no avatar");
                return;
            }
            // Scaling happens only when both sides are positive; otherwise the decoded size is
            // kept. Scaling stretches the image to exactly width by height.
            if (width > 0 && height > 0) bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            callback.deliverSuccess(path, bitmap);
        }).start();
    }
}
