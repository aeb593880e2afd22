/*
 * Shows the bitmap held in UserCenterActivity's static field and, when the button is pressed,
 * replaces that same field with its largest centred square. The caller reads the result from the
 * field, not from the returned intent. With no bitmap, the screen closes without RESULT_OK, which
 * the caller sees as cancelled.
 */
package com.qihoo.browser.browser.usercenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.truefruit.browser.R;

/** Clips the picked photo (UserCenterActivity.avatarBitmap) to its centre square and hands it back. */
public class PhotoClipActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(UserCenterActivity.avatarBitmap);
        Button done = new Button(this);
        done.setId(R.id.account_clip_done);
        done.setText(R.string.account_clip_done);
        done.setOnClickListener(v -> {
            Bitmap bitmap = UserCenterActivity.avatarBitmap;
            if (bitmap != null) {
                // For a 400 by 300 image, side is 300 and the crop starts at x 50, y 0, which
                // keeps the middle 300 by 300.
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                UserCenterActivity.avatarBitmap = Bitmap.createBitmap(bitmap,
                        (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
                setResult(RESULT_OK);
            }
            finish();
        });
        // Height 0 with weight 1 gives the image all the space the button does not use.
        root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(done, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(root);
    }
}
