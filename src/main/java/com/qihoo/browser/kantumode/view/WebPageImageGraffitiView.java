/*
 * Hosts a full-screen doodle editor: a bitmap shown in cacheImageView, a GraffitiView added to
 * graffitiContainer, and a toolbar for pen, eraser, undo, save, share and close. The tool buttons
 * switch the GraffitiView's current type. A second tap on the active tool toggles a
 * PenSettingPopup, created on first use. Save and share capture the container, or reuse the cached
 * bitmap when nothing is drawn, and write it to the screenshot directory in a background task; the
 * outcome is reported through the ActionListener with fixed action codes. The view listens for
 * path changes to keep the undo button in step with the stroke count, and it locks the activity's
 * orientation while attached.
 */
package com.qihoo.browser.kantumode.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.browser.ActionListener;
import com.qihoo.browser.AppContext;
import com.qihoo.browser.dialog.CustomDialog;
import com.qihoo.browser.dialog.SlideBaseDialog;
import com.qihoo.browser.plugin.aidl.entity.ShareInfo;
import com.qihoo.browser.plugin.share.ShareLauncher;
import com.qihoo.browser.browser.share.FileShareHelper;
import com.qihoo.browser.browser.share.ShareImageHelper;
import com.qihoo.browser.settings.AppSettings;
import com.qihoo.browser.util.ActivityHelper;
import com.qihoo.browser.util.BitmapSaver;
import com.qihoo.browser.util.BitmapUtils;
import com.qihoo.browser.util.DeviceUtils;
import com.qihoo.browser.util.PackageHelper;
import com.qihoo.browser.util.SystemUtils;
import com.qihoo.browser.util.TextHighlighter;
import com.qihoo.browser.util.ToastHelper;
import com.qihoo.common.base.LogUtils;
import com.qihoo.common.base.ui.StatusBarUtils;
import com.doria.busy.BusyAsyncTask;
import com.doria.busy.BusyTaskHelper;
import com.truefruit.browser.R;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class WebPageImageGraffitiView extends RelativeLayout
        implements View.OnClickListener, GraffitiView.OnPathChangeListener {

    private Context context;
    private ViewGroup contentContainer;
    private GraffitiView graffitiView;
    private FrameLayout graffitiContainer;
    private String fromSource;
    private ImageView cacheImageView;
    private ActionListener actionListener;
    private TextView titleView, saveButton , closeButton;
    private RelativeLayout.LayoutParams layoutParams;
    private ImageView penButton, eraserButton, undoButton, shareButton, saveImageButton;

    /**
     * Which tool was active before the current click; onClick updates it after selectPen or
     * selectEraser, so those methods can tell a repeat tap from a tool switch.
     */
    private boolean penSelected;
    private PenSettingPopup penPopup, eraserPopup;

    /**
     * Size of the last bitmap given to setCacheImageView; setContentTranslation uses it in its
     * aspect-ratio math.
     */
    private int cacheWidth, cacheHeight;
    /**
     * Counts as a drawing in hasDrawing; cleared on detach.
     */
    private boolean dirty = false;
    /**
     * Container for the exit dialog, looked up on first use.
     */
    private FrameLayout dialogAnchor;

    public WebPageImageGraffitiView(Context context) {
        super(context);
        this.context = context;
        // Inflates the layout into this view itself, so the lookups in initViews find the toolbar
        // and the containers.
        LayoutInflater.from(context).inflate(R.layout.r6, this);
        penSelected = true;
        initViews();
    }

    public WebPageImageGraffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.r6, this);
        penSelected = true;
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.bk9);
        saveButton = (TextView) findViewById(R.id.bk_);
        shareButton = (ImageView) findViewById(R.id.bk6);
        closeButton = (TextView) findViewById(R.id.bk8);
        saveImageButton = (ImageView) findViewById(R.id.a48);
        contentContainer = (ViewGroup) findViewById(R.id.azv);
        shareButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        saveImageButton.setOnClickListener(this);

        penButton = (ImageView) findViewById(R.id.bk4);
        eraserButton = (ImageView) findViewById(R.id.bk5);
        undoButton = (ImageView) findViewById(R.id.bk3);
        penButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);

        // Undo starts disabled and dimmed to alpha 76 (255 × 0.3, truncated) until a stroke
        // exists.
        undoButton.setEnabled(false);
        undoButton.setImageAlpha((int) (255f * 0.3f));

        TextHighlighter.applyTint(saveImageButton);
        TextHighlighter.applyTint(shareButton);
        TextHighlighter.applyTint(undoButton);
        TextHighlighter.applyTint(eraserButton);
        TextHighlighter.applyTint(penButton);
        graffitiContainer = ((FrameLayout) findViewById(R.id.nq));
        cacheImageView = (ImageView) findViewById(R.id.bk2);

        setBackgroundResource(R.color.ct);
        // setupGraffitiView must come after the lookups above, because it uses the pen and eraser
        // buttons and graffitiContainer.
        setupGraffitiView();
        applyStatusBarMargin();
    }

    public void applyStatusBarMargin() {

        // The new params take only the width and height of the current ones. The top margin
        // becomes the status bar height only when a navigation bar exists and the activity is not
        // full screen.
        layoutParams = new RelativeLayout.LayoutParams(contentContainer.getLayoutParams());
        if (DeviceUtils.hasNavigationBar(context) && !ActivityHelper.isFullScreen(context)) {
            layoutParams.setMargins(0, StatusBarUtils.getStatusBarHeight(context), 0, 0);
        } else {
            layoutParams.setMargins(0, 0, 0, 0);
        }

        contentContainer.setLayoutParams(layoutParams);
    }

    /**
     * Replaces whatever applyStatusBarMargin set, and sets the other three margins to zero.
     */
    public void setTopMargin(int marginTop) {
        layoutParams = new RelativeLayout.LayoutParams(contentContainer.getLayoutParams());
        layoutParams.setMargins(0, marginTop, 0, 0);
        contentContainer.setLayoutParams(layoutParams);
    }

    /**
     * The popup is created once and reused. It toggles only when the pen was already the active
     * tool, so the first tap after using the eraser just switches tools and a second tap opens the
     * settings.
     */
    private void selectPen() {
        if (penPopup == null) {
            penPopup = new PenSettingPopup(context, false, penButton, graffitiView, this);
            penPopup.setTitle(R.string.aln);
        }
        if (penSelected) {
            penPopup.toggleVisibility();
        }
        graffitiView.setCurrentType(GraffitiView.TYPE_PEN);
    }

    /**
     * Same scheme as selectPen, for the eraser popup.
     */
    private void selectEraser() {
        if (eraserPopup == null) {
            eraserPopup = new PenSettingPopup(context, true, eraserButton, graffitiView, this);
            eraserPopup.setTitle(R.string.alm);
        }
        if (!penSelected) {
            eraserPopup.toggleVisibility();
        }
        graffitiView.setCurrentType(GraffitiView.TYPE_ERASER);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * The bitmap must be non-null; its width and height feed setContentTranslation.
     */
    public void setCacheImageView(Bitmap bitmap) {
        cacheImageView.setImageBitmap(bitmap);
        cacheWidth = bitmap.getWidth();
        cacheHeight = bitmap.getHeight();
    }

    @Override
    public void onClick(View view) {
        // Activation states are set before the tool is selected, and penSelected after, so
        // selectPen and selectEraser still see the previous tool.
        if (view.getId() == R.id.bk4) {
            penButton.setActivated(true);
            eraserButton.setActivated(false);
            selectPen();
            penSelected = true;
        } else if (view.getId() == R.id.bk5) {
            eraserButton.setActivated(true);
            penButton.setActivated(false);
            selectEraser();
            penSelected = false;
        } else if (view.getId() == R.id.bk3) {
            if (graffitiView != null) {
                graffitiView.undo();
            }
            // Undo may leave no strokes, in which case the button returns to its disabled, dimmed
            // state.
            if (graffitiView != null && graffitiView.getStrokeCount() <= 0) {
                undoButton.setEnabled(false);
                undoButton.setImageAlpha((int) (255f * 0.3f));
                undoButton.invalidate();
            }
        } else if (view.getId() == R.id.bk_ || view.getId() == R.id.a48) {
            // Saving needs mounted external storage; the clicked button is disabled to block
            // repeat taps until saveImage re-enables it.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                view.setEnabled(false);
                saveImage(10001);
            } else {
                String errorMsg = context.getResources().getString(R.string.a_8);
                ToastHelper.getInstance().show(getContext(), errorMsg);
            }
        } else if (view.getId() == R.id.bk6) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Share uses action 10000; afterwards updateShareVisibility decides whether the
                // share button is enabled again.
                view.setEnabled(false);
                saveImage(10000);
            } else {
                String errorMsg = context.getResources().getString(R.string.a_9);
                ToastHelper.getInstance().show(getContext(), errorMsg);
            }
        } else if (view.getId() == R.id.bk8) {
            onCloseClicked();
        }
    }

    /**
     * With a drawing present, a second close while the exit_scrawl dialog is up is passed to the
     * activity's back handling; otherwise the exit dialog is shown. With no drawing, the listener
     * gets the close code directly.
     */
    public void onCloseClicked() {
        if (hasDrawing()) {
            if (SlideBaseDialog.isShowing("exit_scrawl")) {
                ((Activity)getContext()).onBackPressed();
            } else {
                showExitDialog();
            }
        } else if (actionListener != null) {
            actionListener.actionPerformed(66912263);
        }
    }

    public boolean hasDrawing() {
        return dirty || (graffitiView != null && graffitiView.hasDrawing());
    }

    /**
     * action is 10001 for save and 10000 for share, as passed by the button handlers and the exit
     * dialog.
     */
    private void saveImage(final int action) {
        graffitiContainer.setDrawingCacheEnabled(true);
        Bitmap bitmap;
        // With strokes present, the whole container is rendered at scale 1.0. Otherwise the cached
        // image's own bitmap is reused, or null if its drawable is not a BitmapDrawable.
        if (graffitiView != null && graffitiView.hasDrawing()) {
            bitmap = BitmapUtils.captureView(graffitiContainer.getWidth(), graffitiContainer.getHeight(), 1.0f, graffitiContainer);
        } else {
            Drawable drawable = cacheImageView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                bitmap = bitmapDrawable.getBitmap();
            } else {
                bitmap = null;
            }
        }

        final String saveDir = AppSettings.BrowserSettings.getScreenshotDir();
        File saveFile = new File(saveDir);
        // If the directory is missing and cannot be created, the setup so far is undone: the
        // drawing cache is turned off and the buttons are restored, then the method stops.
        if (!saveFile.exists() && !saveFile.mkdirs()) {
            ToastHelper.getInstance().show(getContext(), context.getResources().getString(R.string.a_7));
            graffitiContainer.setDrawingCacheEnabled(false);
            saveButton.setEnabled(true);
            saveImageButton.setEnabled(true);
            updateShareVisibility();
            return;
        }

        // When opened from ScreenShotShareView, sharing skips the screenshot directory and hands
        // the bitmap straight to shareBitmap.
        if ("ScreenShotShareView".equals(fromSource) && action == 10000) {
            shareBitmap(bitmap);
            updateShareVisibility();
            return;
        }

        // Any exception or OutOfMemoryError in the background save becomes null, which
        // onPostExecute reports as a failed save.
        BusyTaskHelper.runner.execute(new BusyAsyncTask<Bitmap, Void, BitmapSaver.SaveResult>(new Bitmap[]{bitmap} ) {
            @Override
            protected BitmapSaver.SaveResult doInBackground(Bitmap... params) {
                try {
                    return BitmapSaver.saveBitmap(AppContext.getApplicationContext(), params[0], saveDir, true);
                } catch (OutOfMemoryError e) {
                    return null;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(BitmapSaver.SaveResult file) {
                // Both the success and the failure path end by turning off the drawing cache and
                // restoring the save and share buttons.
                graffitiContainer.setDrawingCacheEnabled(false);
                if (file != null && file.success) {
                    if (action == 10001) { // 保存
                        ToastHelper.getInstance().showSuccess(getContext(), getContext().getResources().getString(R.string.adk));
                        // Scans the saved path, then sends the same code that onCloseClicked sends
                        // when nothing is drawn.
                        SystemUtils.scanFile(file.filePath);
                        if (actionListener != null ) {
                            actionListener.actionPerformed(66912263);
                        }
                    } else if (action == 10000) { // 分享
                        SystemUtils.scanFile(file.filePath);
                        String imgPath = file.filePath;
                        // The title and content strings are formatted with the app name; the URL
                        // comes from string dt.
                        FileShareHelper.share(getContext(), getResources().getString(R.string.adl, getResources().getString(com.alibaba.idst.nui.R.string.app_name))
                                , getResources().getString(R.string.alp, getResources().getString(com.alibaba.idst.nui.R.string.app_name)), context.getResources().getString(R.string.dt)
                                , imgPath, 16);
                        if (actionListener != null ) {
                            actionListener.actionPerformed(66912263);
                        }
                    }
                } else { // 保存失败
                    ToastHelper.getInstance().show(getContext(), getResources().getString(R.string.adj));
                }
                saveButton.setEnabled(true);
                saveImageButton.setEnabled(true);
                updateShareVisibility();
            }
        });

    }

    /**
     * A null bitmap is ignored. Otherwise the bitmap is shown in cacheImageView and written to a
     * file by ShareImageHelper, and the callback builds a ShareInfo from the resulting path.
     */
    private void shareBitmap(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        try {
            cacheImageView.setImageBitmap(bitmap);
            ShareImageHelper.instance.saveToFile(bitmap, new Function1() {
                @Override
                public Object invoke(Object o) {
                    return shareWithPath((String) o);
                }

                public Unit shareWithPath(String imgPath) {
                    final ShareInfo shareInfo = new ShareInfo();
                    shareInfo.mImgPath = imgPath;
                    shareInfo.mShareType = 4;
                    shareInfo.mUrl = context.getResources().getString(R.string.dt);
                    shareInfo.mContent = getResources().getString(R.string.alp, getResources().getString(com.alibaba.idst.nui.R.string.app_name));
                    shareInfo.mTitle = getResources().getString(R.string.adl, getResources().getString(com.alibaba.idst.nui.R.string.app_name));

                    // The listener gets the close code first; the share UI is launched 250 ms
                    // later on the main looper.
                    if (actionListener != null ) {
                        actionListener.actionPerformed(66912263);
                    }
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.Logger.d("", "cutPop.show()");
                            ShareLauncher.getInstance().withInfo(shareInfo).withType(7).launch();
                        }
                    }, 250);

                    return null;
                }
            });
        } catch (Exception e) {
            // An exception thrown while starting the file write is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Releases the GraffitiView and removes all children, sends code 66912264 to the listener,
     * clears dirty, and restores the orientation locked in onAttachedToWindow.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (graffitiView != null) {
            graffitiView.release();
            removeAllViews();
        }
        if (actionListener != null ) {
            actionListener.actionPerformed(66912264);
        }

        dirty = false;

        if (AppContext.getCurrentActivity() != null) {
            ActivityHelper.restoreOrientation(AppContext.getCurrentActivity());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (AppContext.getCurrentActivity() != null) {
            ActivityHelper.lockOrientation(AppContext.getCurrentActivity());
        }
    }

    /**
     * An existing GraffitiView is removed from the container before it is added again, because a
     * view that already has a parent cannot be added. A new one is created only once, and it
     * reports stroke changes back to this view.
     */
    private void setupGraffitiView() {
        eraserButton.setActivated(false);
        penButton.setActivated(true);
        if (graffitiView != null && graffitiView.getParent() != null) {
            graffitiContainer.removeView(graffitiView);
        }
        if (graffitiView == null) {
            graffitiView = new GraffitiView(getContext());
            graffitiView.setOnPathChangeListener(this);
        }
        if (graffitiView != null) {
            graffitiView.setCurrentType(GraffitiView.TYPE_PEN);
        }
        graffitiContainer.addView(graffitiView);
    }

    /**
     * The positive button saves with action 10001 under the same storage check as the save button;
     * the negative button sends the close code; the title tip only dismisses. showOnce registers
     * the dialog under exit_scrawl, the key that onCloseClicked checks.
     */
    public void showExitDialog() {
        final CustomDialog exitDialog = new CustomDialog(getContext());
        exitDialog.setTitle(R.string.to);
        exitDialog.setTitleMarginBottom(0);
        exitDialog.setPositiveButton(R.string.a9z, new SlideBaseDialog.DialogClickListener() {
            @Override
            public void onClick(SlideBaseDialog dialog, int which) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    saveImage(10001);
                } else {
                    String errorMsg = context.getResources().getString(R.string.a_8);
                    ToastHelper.getInstance().show(getContext(), errorMsg);
                }
                dialog.dismiss();
            }
        });
        exitDialog.setNegativeButton(R.string.a2h, new SlideBaseDialog.DialogClickListener() {
            @Override
            public void onClick(SlideBaseDialog dialog, int which) {
                if (actionListener != null ) {
                    actionListener.actionPerformed(66912263);
                }
                dialog.dismiss();
            }
        });

        exitDialog.setTitleTips(R.string.h9, new SlideBaseDialog.DialogClickListener() {
            @Override
            public void onClick(SlideBaseDialog dialog, int which) {
                dialog.dismiss();
            }
        });

        if (dialogAnchor == null) {
            dialogAnchor = (FrameLayout) findViewById(R.id.bk7);
        }
        exitDialog.showOnce("exit_scrawl", dialogAnchor);
    }

    /**
     * Keeps undo enabled and fully opaque only while at least one stroke exists.
     */
    @Override
    public void onStrokeCountChanged(int strokeCount) {
        undoButton.setEnabled(strokeCount > 0);
        undoButton.setImageAlpha(strokeCount > 0 ? 255 : (int) (255f * 0.3f));
        undoButton.invalidate();
    }

    /**
     * Posted so that the container has its laid-out size. It compares the bitmap's width/height
     * ratio with the container's ratio and with the ratio after the container loses delta/2 of
     * height. Example with a 1000×1500 container and delta 400: a 1000×1200 bitmap (0.83 ≥ 0.77)
     * shifts up 200; a 1000×2000 bitmap (0.5 ≤ 0.67) stays at 0; a 700×1000 bitmap gives
     * availableMove 0.7×1500−1000 = 50 < 200, so it shifts up 50.
     */
    public void setContentTranslation(final float delta) {
        if (delta == 0) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                float bitmapRatio = ((float) cacheWidth) / cacheHeight;
                float containerRatio = graffitiContainer.getWidth() / ((float) graffitiContainer.getHeight());
                float bitmapRatioAfterTranslate = graffitiContainer.getWidth()
                        / ((float) (graffitiContainer.getHeight() - delta / 2));
                if (bitmapRatio >= bitmapRatioAfterTranslate) {
                    graffitiContainer.setTranslationY(-delta / 2);
                } else if (bitmapRatio <= containerRatio) {
                    graffitiContainer.setTranslationY(0);
                } else {
                    float availableMove = bitmapRatio * graffitiContainer.getHeight() - graffitiContainer.getWidth();
                    if (availableMove < delta / 2) {
                        graffitiContainer.setTranslationY(-availableMove);
                    }
                }
            }
        });
    }

    /**
     * saveImage checks this source tag; ScreenShotShareView switches sharing to the direct path.
     */
    public void setFrom(String from) {
        fromSource = from;
        updateShareVisibility();
    }

    /**
     * Share is enabled and opaque only if at least one of the three listed packages is installed;
     * otherwise it is disabled at alpha 76. This also sets the share button's state again after
     * saveImage has disabled it.
     */
    public void updateShareVisibility() {
        boolean hasAnySharingApp = PackageHelper.instance.isInstalled(context, "com.tencent.mm")
                || PackageHelper.instance.isInstalled(context, "com.tencent.mobileqq")
                || PackageHelper.instance.isInstalled(context, "com.sina.weibo");
        shareButton.setEnabled(hasAnySharingApp);
        shareButton.setImageAlpha(hasAnySharingApp ? 255 : (int) (255f * 0.3f));
    }
}
