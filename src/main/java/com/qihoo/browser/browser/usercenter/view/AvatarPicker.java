/*
 * Offers two choices in a dialog: the first starts the camera flow in PermissionHelper, and the
 * second opens the system gallery for any image type. The results arrive in the hosting activity,
 * which must handle request codes 57, 58 and 55.
 */
package com.qihoo.browser.browser.usercenter.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.qihoo.browser.browser.usercenter.PermissionHelper;
import com.truefruit.browser.R;

/** Where a new avatar comes from: the camera (via PermissionHelper, request 57) or the gallery (request 55). */
public class AvatarPicker {
    private final Activity activity;

    public AvatarPicker(Context context) {
        // The context must be an Activity; any other context fails here with a ClassCastException.
        this.activity = (Activity) context;
    }

    public void show() {
        String[] items = {activity.getString(R.string.account_take_photo), activity.getString(R.string.account_pick_photo)};
        new AlertDialog.Builder(activity).setItems(items, (dialog, which) -> {
            if (which == 0) {
                PermissionHelper.requestPermission(activity);
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                activity.startActivityForResult(intent, 55);
            }
        }).show();
    }
}
