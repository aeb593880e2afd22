/*
 * Gets camera and storage permission, then starts the camera app so it writes to a fixed file.
 * When any permission is missing, it asks for both and returns without taking a photo. The photo
 * then depends on whoever receives the permission result for request 58 calling takePhoto.
 */
package com.qihoo.browser.browser.usercenter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;

/** Camera for a new avatar or icon: asks for camera and storage (request 58), then takes the photo (request 57). */
public class PermissionHelper {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static void requestPermission(Activity activity) {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // Both permissions are requested even if one is already granted; Android prompts
                // only for the ones not yet granted.
                ActivityCompat.requestPermissions(activity, PERMISSIONS, 58);
                return;
            }
        }
        takePhoto(activity);
    }

    /** The photo goes to zhenguo/data/temp.png in external storage, where the callers read it. */
    public static void takePhoto(Activity activity) {
        File file = new File(Environment.getExternalStorageDirectory(), "zhenguo" + File.separator + "data" + File.separator + "temp.png");
        // The folders are created first so the camera app has a place to write the file.
        file.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, 57);
    }
}
