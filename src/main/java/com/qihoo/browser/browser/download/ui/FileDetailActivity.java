/*
 * Shows the name, folder, size and time of one file passed in through intent extras, and lets the
 * user rename that file. onCreate splits the "file" path extra into extension, name and parent
 * folder, and initViews fills the labels from those fields. A rename click opens
 * CommonEditActivity with request code 55. onActivityResult puts the original extension back on
 * the returned name and calls renameFile. renameFile updates the stored download record on a
 * background runner, moves the file on disk and redraws the labels.
 */
package com.qihoo.browser.browser.download.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo.browser.AppContext;
import com.qihoo.browser.activity.ActivityBase;
import com.qihoo.browser.activity.CommonEditActivity;
import com.qihoo.browser.browser.download.DownloadManager;
import com.qihoo.browser.db.DbContract;
import com.qihoo.browser.dotting.DottingUtil;
import com.qihoo.browser.theme.models.ThemeModel;
import com.qihoo.browser.util.BitmapSaver;
import com.qihoo.browser.util.CommonUtils;
import com.qihoo.browser.util.FileNameUtils;
import com.qihoo.browser.util.ToastHelper;
import com.qihoo.common.base.log.Logger;
import com.doria.busy.BusyTaskHelper;
import com.truefruit.browser.R;

import java.io.File;

public class FileDetailActivity extends ActivityBase implements View.OnClickListener {
    private TextView titleView;
    private TextView renameView;
    private TextView nameLabel, nameValue, pathLabel, pathValue, sizeLabel, sizeValue, timeLabel,timeValue;
    private String fileSize, fileTime;
    /**
     * Tracks the file on disk and is replaced by the new File after each rename, so a later rename
     * moves from the current location.
     */
    private File file;
    /**
     * Includes the leading dot, such as ".jpg", or is empty; it is appended to every new name so a
     * rename keeps the file type.
     */
    private String fileExtension;
    private Context context;
    /**
     * The "from" extra, -1 when absent; renameFile uses it to choose how the stored download
     * record is updated.
     */
    private int fromType;
    private long downloadId;
    private String fileName;
    /**
     * Holds the full path only briefly in onCreate; after that it is the parent folder, used to
     * build old and new paths.
     */
    private String dirPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ef);
        context = this;
        Intent intent = getIntent();
        try {
             dirPath = intent.getStringExtra("file");
             fileSize = intent.getStringExtra("size");
             fileTime = intent.getStringExtra("time");
             fromType = intent.getIntExtra("from", -1);
             downloadId = intent.getLongExtra("_id", -1);

             // The extension is taken from the last dot in the whole path: "/sdcard/a/pic.jpg"
             // gives ".jpg", and a path with no dot gives "". A missing "file" extra leaves
             // dirPath null, throws here and reaches the catch.
             fileExtension = dirPath.lastIndexOf('.') < 0 ? "" : dirPath.substring(dirPath.lastIndexOf('.'));
             file = new File(dirPath);
             fileName = file.getName();
             // From here on, dirPath is the parent folder. Paths are later rebuilt as dirPath +
             // "/" + fileName.
             dirPath = file.getParent();
        } catch (Exception e) {
            Logger.error("savepage", "FileDetailActivity " + e.getMessage());
            finish();
            // Returning skips initViews, so no view is bound to fields that were only partly set.
            return;
        }
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(com.bun.miitmdid.R.id.title);
        titleView.setText(R.string.pk);
        renameView = (TextView) findViewById(R.id.a0b);
        nameLabel = (TextView) findViewById(R.id.a0c);
        nameValue = (TextView) findViewById(R.id.a0d);
        pathLabel = (TextView) findViewById(R.id.a0e);
        pathValue = (TextView) findViewById(R.id.a0f);
        sizeLabel = (TextView) findViewById(R.id.a0g);
        sizeValue = (TextView) findViewById(R.id.a0h);
        timeLabel = (TextView) findViewById(R.id.a0i);
        timeValue = (TextView) findViewById(R.id.a0j);

        refreshLabels();

        findViewById(R.id.gl).setOnClickListener(this);
        renameView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a0b:
                //"重命名"
                DottingUtil.onEvent(AppContext.getContext(), "Bottombar_bottom_menu_DownloadCategory_Rename");
                Intent intent = new Intent(FileDetailActivity.this, CommonEditActivity.class);
                intent.putExtra("key_edit_type", 3);
                String extension = CommonUtils.getFileExtension(fileName);
                // Strips the extension so the edit screen shows only the base name: "pic.jpg" with
                // extension "jpg" becomes "pic". A null fileName sends an empty string.
                String name = fileName != null ? fileName.replace("." + extension, "") : "";
                intent.putExtra("key_filename", name);
                // Request code 55 is the one onActivityResult checks before reading "newName".
                startActivityForResult(intent, 55);
                break;
            case R.id.gl:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 55) {
                String newName = data.getStringExtra("newName");
                // When the user typed an extension, it is stripped here so that only the original
                // extension is appended on the next line.
                if (FileNameUtils.hasExtension(newName)) {
                    newName = FileNameUtils.stripExtension(newName);
                }
                newName += fileExtension;
                // A name that ends up unchanged returns before touching the disk or any record.
                if (TextUtils.equals(fileName, newName)) {
                    return;
                }

                // If a file with the new name already exists in the same folder, a toast is shown
                // and nothing is renamed.
                if (BitmapSaver.fileExists(dirPath, newName)) {
                    ToastHelper.getInstance().show(context, getResources().getString(R.string.mf));
                } else {
                    renameFile(newName);
                }
            }
        }
    }

    private void renameFile(String newName) {
        final String oldFilePath = dirPath + "/" + fileName;
        final String newFilePath = dirPath + "/" + newName;
        BusyTaskHelper.BusyRunner.execute(new Runnable() {
            @Override
            public void run() {
                // Type 1 rewrites local_path in the downloads provider for rows matching the old
                // path. Type 2 updates the record by downloadId and sets a result carrying the id
                // and new name for the caller. Any other value, including the default -1, updates
                // no record, but the file is still moved below.
                switch (fromType) {
                    case 1:
                        ContentValues values = new ContentValues();
                        values.put("local_path", newFilePath);
                        getContentResolver().update(DbContract.Downloads.CONTENT_URI, values,
                                "local_path=?", new String[] { oldFilePath });
                        break;
                    case 2:
                        File newFile = new File(newFilePath);
                        DownloadManager.updateFile(context, downloadId, newFile);
                        Intent data = new Intent();
                        data.putExtra("_id", downloadId);
                        data.putExtra("newName", newFile.getName());
                        setResult(RESULT_OK, data);
                        break;
                }
            }
        });
        // These steps run on the calling thread, right after the runnable is queued. The runnable
        // captured the final path strings, so changing fileName here does not affect it.
        this.fileName = newName;
        BitmapSaver.moveFile(file, new File(newFilePath));
        file = new File(newFilePath);
        refreshLabels();
    }

    /**
     * Size and time always come from the original extras; only the name can change after a rename.
     */
    private void refreshLabels() {
        nameValue.setText(fileName);
        pathValue.setText(dirPath);
        sizeValue.setText(fileSize);
        timeValue.setText(fileTime);
    }

    @Override
    public void onThemeChanged(ThemeModel newTheme) {
        super.onThemeChanged(newTheme);
        // Night mode uses one colour pair for labels and values, and day mode uses another, so
        // both branches must set the same set of views.
        if (newTheme.isNightMode()) {
            renameView.setBackgroundResource(R.drawable.e2);
            renameView.setTextColor(getResources().getColor(R.color.ju));
            nameLabel.setTextColor(getResources().getColor(R.color.ja));
            nameValue.setTextColor(getResources().getColor(R.color.jr));
            pathLabel.setTextColor(getResources().getColor(R.color.ja));
            pathValue.setTextColor(getResources().getColor(R.color.jr));
            sizeLabel.setTextColor(getResources().getColor(R.color.ja));
            sizeValue.setTextColor(getResources().getColor(R.color.jr));
            timeLabel.setTextColor(getResources().getColor(R.color.ja));
            timeValue.setTextColor(getResources().getColor(R.color.jr));
        } else {
            renameView.setBackgroundResource(R.drawable.e1);
            renameView.setTextColor(getResources().getColor(R.color.jt));
            nameLabel.setTextColor(getResources().getColor(R.color.j_));
            nameValue.setTextColor(getResources().getColor(R.color.jq));
            pathLabel.setTextColor(getResources().getColor(R.color.j_));
            pathValue.setTextColor(getResources().getColor(R.color.jq));
            sizeLabel.setTextColor(getResources().getColor(R.color.j_));
            sizeValue.setTextColor(getResources().getColor(R.color.jq));
            timeLabel.setTextColor(getResources().getColor(R.color.j_));
            timeValue.setTextColor(getResources().getColor(R.color.jq));
        }
    }
}
