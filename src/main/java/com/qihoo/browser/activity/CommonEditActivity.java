/*
 * One edit screen serves several text-entry tasks, chosen by the integer extra "key_edit_type"
 * (types 1 to 6, labelled in the `onCreate` switch). `onCreate` reads the extras and configures
 * the title, hint, initial text and optional folder row for that type. The confirm button
 * validates the text per type and returns it with `setResult`, and type 6 also writes the result
 * to `AppSettings`. The folder row opens `DownloadPathSelectorActivity`, and `onActivityResult`
 * stores the chosen folder in `filePath`. For type 2, cancel, back and swipe-close all go through
 * `finishWithFileName`, so the caller always gets the download request back.
 */
package com.qihoo.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.doria.busy.BusyTaskHelper;
import com.qihoo.browser.AppContext;
import com.qihoo.browser.browser.download.DownloadRequest;
import com.qihoo.browser.browser.download.ui.DownloadPathSelectorActivity;
import com.qihoo.browser.browser.locationbar.customedittext.CustomEditText;
import com.qihoo.browser.coffer.ListPreference;
import com.qihoo.browser.settings.AppSettings;
import com.qihoo.browser.theme.models.ThemeModel;
import com.qihoo.browser.util.BitmapSaver;
import com.qihoo.browser.util.FileNameUtils;
import com.qihoo.browser.util.ToastHelper;
import com.qihoo.browser.util.UrlUtils;
import com.qihoo.common.ui.view.EditTextStyler;
import com.qihoo.common.util.DisplayUtils;
import com.qihoo.common.util.KeyboardUtils;
import com.truefruit.browser.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class CommonEditActivity extends ActivityBase implements TextWatcher, View.OnClickListener,
        CustomEditText.FocusCallBack {

    /**
     * Request code for the export folder picker (type 5); `DOWMLOAD_REQUEST_CODE` is for the
     * download folder picker (type 2). `onActivityResult` handles both the same way.
     */
    private static final int REQUEST_CODE = 0;
    private static final int DOWMLOAD_REQUEST_CODE = 1;
    /**
     * Also caps export names (type 5) and the total download file name including extension (type
     * 2).
     */
    private static final int MAX_LENGTH_BOOKMARK_NAME = 128;

    private View container;
    private CustomEditText editText;
    private ImageView clearButton;
    /**
     * Stays -1 when the extra is absent, which matches no case, so the screen keeps the common
     * layout and confirm does nothing.
     */
    private int editType;
    private TextView cancelButton, confirmButton, titleView, tipView;
    private ListPreference pathPreference;
    private String nickname;
    /**
     * Initial export folder from the extra; replaced by the folder picker's "dir" result.
     */
    private String filePath;
    private String fileName;
    /**
     * Returned to the caller with its file name replaced by `finishWithFileName`; type 2 needs it
     * to be present.
     */
    private DownloadRequest downloadRequest;
    /**
     * Extension appended to the edited name in type 2; its length reduces the room left for the
     * base name.
     */
    String extName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // An exception while reading the extras leaves the fields not yet read at their Java
        // defaults.
        try {
            if (intent != null) {
                editType = intent.getIntExtra("key_edit_type", -1);
                nickname = intent.getStringExtra("key_nickname");
                filePath = intent.getStringExtra("key_filepath");
                fileName = intent.getStringExtra("key_filename");
                downloadRequest = intent.getParcelableExtra("downloadParam");
                extName = intent.getStringExtra("extName");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Type 6 is locked to portrait before the layout is set.
        if (editType == 6) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.a7);
        titleView = (TextView) findViewById(com.bun.miitmdid.R.id.title);
        cancelButton = (TextView) findViewById(R.id.b0l);
        cancelButton.setText(R.string.dz);
        cancelButton.setVisibility(View.VISIBLE);
        findViewById(R.id.gl).setVisibility(View.GONE);
        confirmButton = (TextView) findViewById(R.id.b0n);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(R.string.g9);
        editText = (CustomEditText) findViewById(R.id.gg);
        clearButton = (ImageView) findViewById(R.id.gf);
        container = findViewById(R.id.gh);
        tipView = (TextView) findViewById(R.id.gi);

        switch (editType) {
            case 1: //昵称修改
                titleView.setText(getResources().getString(R.string.ak1));
                container.setVisibility(View.VISIBLE);
                tipView.setVisibility(View.VISIBLE);
                // The 14-character input cap matches the upper length bound checked on confirm.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
                editText.setHint(R.string.ako);
                if (!TextUtils.isEmpty(nickname)) {
                    editText.setText(nickname);
                }
                break;
            case 2: //下载文件名修改
                titleView.setText(getResources().getString(R.string.ni));
                editText.setHint(R.string.akn);
                if (!TextUtils.isEmpty(fileName)) {
                    editText.setText(fileName);
                }

                // In type 2 the field wraps up to 3 top-aligned lines. The cast assumes the field
                // sits in a `RelativeLayout`.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editText.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.topMargin = DisplayUtils.dp2px(this, 13);
                editText.setLayoutParams(layoutParams);
                editText.setGravity(Gravity.TOP);
                editText.setSingleLine(false);
                editText.setMaxLines(3);

                pathPreference = (ListPreference) findViewById(R.id.gj);
                pathPreference.setVisibility(View.VISIBLE);
                pathPreference.setTitle(R.string.oi);
                pathPreference.setShowArrow(false);
                // Shows the current default download path. A folder picked later is stored in
                // `filePath` and shown here, but `downloadRequest` is not changed in this class.
                pathPreference.setSummary(AppSettings.BrowserSettings.getDownloadPath());
                pathPreference.setOnClickListener(this);
                break;
            case 3: //文件重命名
                titleView.setText(getResources().getString(R.string.ld));
                editText.setHint(R.string.akn);
                if (!TextUtils.isEmpty(fileName)) {
                    editText.setText(fileName);
                }
                container.setVisibility(View.GONE);
                break;
            case 4: //书签名称修改
                titleView.setText(getResources().getString(R.string.lt));
                editText.setHint(R.string.tj);
                break;
            case 5: //文件导出
                confirmButton.setText(R.string.nz);
                titleView.setText(R.string.o0);
                editText.setHint(R.string.akm);
                if (!TextUtils.isEmpty(fileName)) {
                    editText.setText(fileName);
                }
                pathPreference = (ListPreference) findViewById(R.id.gj);
                container.setVisibility(View.VISIBLE);
                pathPreference.setVisibility(View.VISIBLE);
                pathPreference.setTitle(R.string.oi);
                pathPreference.setSummary(AppSettings.BrowserSettings.getExportPath());
                pathPreference.setOnClickListener(this);
                pathPreference.setShowArrow(false);
                break;
            case 6: //自定义搜索引擎
                titleView.setText(R.string.i_);
                String url = AppSettings.BrowserSettings.getCustomSearchEngine();
                if (TextUtils.isEmpty(url)) {
                    // "%@" is the token the user types to mark where the query goes.
                    editText.setHint(getString(R.string.ig,"%@"));
                } else {
                    // The stored engine is a format string, so formatting it with "%@" restores
                    // the typed form. For example, stored "x.com/s?q=%1$s" shows as
                    // "x.com/s?q=%@", and a stored "%%" shows as "%".
                    editText.setText(String.format(url, "%@"));
                }
                container.setVisibility(View.VISIBLE);
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(getString(R.string.ii,"%@"));
                break;
            default:
                break;
        }

        // Opens the keyboard 100 ms after setup instead of immediately.
        BusyTaskHelper.Companion.postOnUiThreadDelayed(100, this, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                KeyboardUtils.showKeyboard(CommonEditActivity.this, editText);
                return null;
            }
        });

        // Listeners are attached only after the initial `setText` calls, so `afterTextChanged`
        // does not run during setup; `onResume` syncs the clear button instead.
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        editText.setFocusCallBack(this);
        editText.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // In type 2, cancel still returns a result, using the file name the screen opened with.
        if (id == R.id.b0l) {
            if (editType == 2) {
                finishWithFileName(fileName);
            } else {
                finish();
            }
        } else if (id == R.id.b0n) {
            Intent intent = new Intent();

            switch (editType) {
                case 1: {
                    // Checks run in order on the trimmed name: empty, length outside 2 to 14,
                    // containing "ExampleCo", digits only, unchanged, then punctuation. Each
                    // failure shows a toast and returns, keeping the screen open.
                    String newName = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(newName)) {
                        ToastHelper.getInstance().show(this, getString(R.string.ak5));
                        return;
                    } else if (newName.length() < 2 || newName.length() > 14) {
                        ToastHelper.getInstance().show(this, getString(R.string.akg));
                        return;
                    } else if (newName.contains("ExampleCo")) {
                        ToastHelper.getInstance().show(this, getString(R.string.akd));
                        return;
                    }
                    String regEx = "[0-9]*";
                    Pattern pNum = Pattern.compile(regEx);
                    Matcher mNum = pNum.matcher(newName);
                    // `matches` needs the whole name to be digits, e.g. "1234" is rejected and
                    // "12a4" passes. An empty name would also match but was already rejected.
                    if (mNum.matches()) {
                        ToastHelper.getInstance().show(this, getString(R.string.akc));
                        return;
                    } else if (newName.equals(nickname)) {
                        ToastHelper.getInstance().show(this, getString(R.string.ak8));
                        return;
                    }
                    // `find` rejects the name if any single character from this ASCII and
                    // full-width punctuation set appears anywhere.
                    String regEx2 = "[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                    Pattern p = Pattern.compile(regEx2);
                    Matcher m = p.matcher(newName);
                    if (m.find()) {
                        ToastHelper.getInstance().show(this, getString(R.string.ak7));
                        return;
                    }
                    intent.putExtra("nickName", newName);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                }
                case 2:
                    // This text is not trimmed; only an empty field is rejected here before
                    // shortening and the extension are applied.
                    String newName = editText.getText().toString();
                    if (TextUtils.isEmpty(newName)) {
                        ToastHelper.getInstance().show(this, R.string.oa);
                        return;
                    }
                    finishWithFileName(newName);
                    break;
                case 3: {//文件重命名
                    String fileNewName = editText.getText().toString();
                    if (TextUtils.isEmpty(fileNewName)) {
                        ToastHelper.getInstance().show(this, R.string.oa);
                        return;
                    }

                    Intent fileRenameIntent = new Intent();
                    fileRenameIntent.putExtra("newName", fileNewName);
                    setResult(RESULT_OK, fileRenameIntent);
                    finish();
                    break;
                }
                case 4: {//书签名称修改
                    // `isInvalidName` checks the untrimmed text. Whitespace-only input passes the
                    // length test, then trims to empty and gets the `md` toast.
                    if (editText.getText().length() >= 1) {
                        String bookmarkNewName = editText.getText().toString();
                        if (BitmapSaver.isInvalidName(bookmarkNewName)) {
                            ToastHelper.getInstance().show(this, getResources().getString(R.string.me));
                            return;
                        }
                        bookmarkNewName = bookmarkNewName.trim();
                        if (TextUtils.isEmpty(bookmarkNewName)) {
                            ToastHelper.getInstance().show(this, getString(R.string.md));
                            return;
                        } else if (bookmarkNewName.length() > MAX_LENGTH_BOOKMARK_NAME) {
                            ToastHelper.getInstance().show(AppContext.getContext(), R.string.pw);
                            return;
                        }
                        intent.putExtra("name", bookmarkNewName);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastHelper.getInstance().show(this, getString(R.string.oh));
                    }
                    break;
                }
                case 5: {   //文件导出
                    // Trimmed, checked for empty and the 128 limit, then sanitized. The result
                    // carries `filePath`, which may have been changed by the picker.
                    String exportFileName = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(exportFileName)) {
                        ToastHelper.getInstance().show(this, R.string.oa);
                        return;
                    }
                    //名称不能超过128字符
                    if (exportFileName != null && exportFileName.length() > MAX_LENGTH_BOOKMARK_NAME) {
                        ToastHelper.getInstance().show(this, R.string.pw);
                        return;
                    }
                    //校验名称
                    exportFileName = FileNameUtils.sanitizeFileName(exportFileName);
                    intent.putExtra("key_filepath", filePath);
                    intent.putExtra("key_filename", exportFileName);
                    setResult(RESULT_OK, intent);
                    finish();

                    break;
                }
                // Only the first "%@" splits the URL, and only the part before it must be a valid
                // URL. Example: "x.com/s?q=%@&p=%@" gives the fixed "x.com/s?q=" + "%1$s" +
                // "&p=%1$s". Input without "%@" gets "%1$s" appended at the end. Any other "%" is
                // stored as "%%", so formatting the stored engine gives it back as typed.
                case 6: {
                    String url = editText.getText().toString().trim();
                    if (!TextUtils.isEmpty(url)) {
                        String[] data = url.split("%@", 2);
                        // Only the part before the first "%@" must be a valid URL; otherwise a
                        // toast is shown and the screen stays open.
                        if (UrlUtils.isValidUrl(data[0].trim())) {
                            data[0] = UrlUtils.fixUrl(data[0].trim()).replace("%", "%%");
                            String finalUrl = "";
                            if (data.length == 2) {
                                if (!TextUtils.isEmpty(data[1])) {
                                    data[1] = data[1].replace("%", "%%").replace("%%@", "%1$s").trim();
                                }
                                finalUrl = data[0] + "%1$s" + data[1];
                            } else {
                                finalUrl = data[0] + "%1$s";
                            }
                            // The assembled template is normalized before it is saved and returned
                            // under "searchEngine".
                            finalUrl = UrlUtils.normalizeUrl(finalUrl);
                            AppSettings.BrowserSettings.setCustomSearchEngine(finalUrl);
                            intent.putExtra("searchEngine", finalUrl);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().show(this, getString(R.string.ih));
                        }
                    } else {
                        // Confirming with an empty field clears the saved engine and finishes
                        // without `setResult`, so the caller gets `RESULT_CANCELED`.
                        AppSettings.BrowserSettings.setCustomSearchEngine("");
                        finish();
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (id == R.id.gf) {
            // Emptying the field fires `afterTextChanged`, which hides this button.
            editText.setText("");
        } else if (id == R.id.gj) {
            // Only types 2 and 5 show the folder row. Type 2 passes the download request and
            // "changeDir"; type 5 passes the current folder and a title.
            if (editType == 2) {
                Intent i = new Intent(this, DownloadPathSelectorActivity.class);
                i.putExtra("changeDir", true);
                i.putExtra("downloadParam", downloadRequest);
                startActivityForResult(i, DOWMLOAD_REQUEST_CODE);
            } else if (editType == 5) {
                Intent i = new Intent(this, DownloadPathSelectorActivity.class);
                i.putExtra("pathSelect", true);
                i.putExtra("path", filePath);
                i.putExtra("title", "选择导出位置");
                startActivityForResult(i, REQUEST_CODE);
            }
        }
    }

    /**
     * Used for every exit in type 2 and reports `RESULT_FIRST_USER` rather than `RESULT_OK`.
     */
    private void finishWithFileName(String newName) {
        // With `extName` ".apk" (4 chars), `maxLen` is 124, so a 130-char name is cut to 124 and
        // the final name is 128 chars.
        int maxLen = MAX_LENGTH_BOOKMARK_NAME - extName.length();
        String targetFileName = newName.length() > maxLen ? newName.substring(0, maxLen) : newName;
        downloadRequest.setFileName(targetFileName + extName);
        Intent intent = new Intent();
        intent.putExtra("downloadParam", downloadRequest);
        setResult(Activity.RESULT_FIRST_USER, intent);
        finish();
    }

    /**
     * Switches between night and day colour sets; the clear icon is the same in both.
     */
    @Override
    public void onThemeChanged(ThemeModel theme) {
        super.onThemeChanged(theme);

        if (theme.isNightMode()) {
            container.setBackgroundColor(getResources().getColor(R.color.i7));
            cancelButton.setTextColor(getResources().getColor(R.color.ji));
            titleView.setTextColor(getResources().getColor(R.color.ja));
            confirmButton.setTextColor(getResources().getColor(R.color.iu));
            tipView.setTextColor(getResources().getColor(R.color.jo));
            editText.setTextColor(getResources().getColor(R.color.ja));
            editText.setHintTextColor(getResources().getColor(R.color.jr));
            editText.setHighlightColor(getResources().getColor(R.color.iu));
            editText.setForegroundColor(true);
            EditTextStyler.setCursorColor(editText, getResources().getColor(R.color.iu));
            clearButton.setImageResource(R.drawable.ax_);
        } else {
            cancelButton.setTextColor(getResources().getColor(R.color.jh));
            container.setBackgroundColor(getResources().getColor(R.color.i6));
            confirmButton.setTextColor(getResources().getColor(R.color.iq));
            titleView.setTextColor(getResources().getColor(R.color.j_));
            tipView.setTextColor(getResources().getColor(R.color.jn));
            editText.setTextColor(getResources().getColor(R.color.j_));
            editText.setHintTextColor(getResources().getColor(R.color.jq));
            editText.setHighlightColor(getResources().getColor(R.color.iq));
            editText.setForegroundColor(false);
            EditTextStyler.setCursorColor(editText, getResources().getColor(R.color.iq));
            clearButton.setImageResource(R.drawable.ax_);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE:
            case DOWMLOAD_REQUEST_CODE:
                // "dir" replaces `filePath` only when present. `pathPreference` is set in both
                // types that can launch the picker.
                if (data != null && resultCode == RESULT_OK) {
                    String tmpPath = data.getStringExtra("dir");
                    if (tmpPath != null) {
                        this.filePath = tmpPath;
                    }
                    if (filePath != null) {
                        pathPreference.setSummary(filePath);
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // For type 2 the result is set before the default back handling runs.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (editType == 2) {
                finishWithFileName(fileName);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onScrollFinished() {
        if (editType == 2) {
            finishWithFileName(fileName);
        } else {
            super.onScrollFinished();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Focus is requested again on each resume so the cursor shows. `updateClearButton` covers
        // text set before the watcher was attached.
        if (!editText.isFocused()) {
            editText.requestFocus();
            editText.setCursorVisible(true);
        }
        updateClearButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateClearButton();
    }

    /**
     * Shows the clear button only while there is text. In type 6 an empty field gets its "%@" hint
     * back.
     */
    private void updateClearButton() {
        String value = editText.getText().toString();
        boolean hasValue = !value.isEmpty();
        clearButton.setVisibility(hasValue ? View.VISIBLE : View.GONE);
        if (!hasValue && editType == 6) {
            editText.setHint(getString(R.string.ig,"%@"));
        }
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        updateClearButton();
    }
}
