package com.qihoo.browser.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.browser.util.ToastHelper;
import com.truefruit.browser.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Clips a picked picture (extra "origin_image_path") to a grid icon: its centre square, 192 px, saved as PNG
 * among the app's files; the result's data is that file's Uri.
 */
public class GridIconClipActivity extends ActivityBase {
    static final int ICON_SIZE = 192;
    private Bitmap mSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("origin_image_path");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / (ICON_SIZE * 2));
        options.inJustDecodeBounds = false;
        mSource = path == null ? null : BitmapFactory.decodeFile(path, options);
        if (mSource == null) {
            ToastHelper.getInstance().show(this, R.string.ez);
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        ImageView preview = new ImageView(this);
        preview.setImageBitmap(clip(mSource));
        root.addView(preview, new LinearLayout.LayoutParams(ICON_SIZE * 2, ICON_SIZE * 2));
        Button ok = new Button(this);
        ok.setId(R.id.b0n);
        ok.setText(R.string.a3y);
        ok.setOnClickListener(v -> save());
        root.addView(ok);
        Button cancel = new Button(this);
        cancel.setId(R.id.b0l);
        cancel.setText(R.string.dz);
        cancel.setOnClickListener(v -> finish());
        root.addView(cancel);
        setContentView(root);
    }

    static Bitmap clip(Bitmap source) {
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        return Bitmap.createScaledBitmap(square, ICON_SIZE, ICON_SIZE, true);
    }

    private void save() {
        File dir = new File(getFilesDir(), "grid_icons");
        File file = new File(dir, "icon_" + System.currentTimeMillis() + ".png");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) throw new java.io.IOException("no folder " + dir);
            try (FileOutputStream out = new FileOutputStream(file)) {
                clip(mSource).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            ToastHelper.getInstance().show(this, R.string.ez);
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }
}
