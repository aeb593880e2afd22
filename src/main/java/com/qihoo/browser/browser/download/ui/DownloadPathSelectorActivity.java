/*
 * Lets the user browse storage and pick a directory, such as a download folder or a move target,
 * or a file when "selectFile" is set, and returns it through the activity result. onCreate reads
 * the intent extras and the starting path, and onResume loads the storage roots once on a
 * background thread and then posts refresh to the UI thread. The current path decides the view: it
 * shows either the root list (the defaultPath value) or a directory listing that navigateTo loads
 * asynchronously, with a breadcrumb bar kept in step. A history of tapped directories drives the
 * back key, and the confirm, back and new-folder buttons finish with a result or create a folder.
 */
package com.qihoo.browser.browser.download.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.doria.busy.BusyTask;
import com.qihoo.browser.activity.ActivityBase;
import com.qihoo.browser.activity.CommonEditActivity;
import com.qihoo.browser.browser.download.DownloadProgressInfo;
import com.qihoo.browser.browser.download.DownloadProgressInfo.DownloadProgressEntry;
import com.qihoo.browser.browser.download.DownloadRequest;
import com.qihoo.browser.browser.permission.PermissionCallback;
import com.qihoo.browser.browser.permission.PermissionRequester;
import com.qihoo.browser.coffer.HorizontalListView;
import com.qihoo.browser.coffer.ScrollTouchHelper;
import com.qihoo.browser.dialog.CustomDialog;
import com.qihoo.browser.dialog.DialogUtil;
import com.qihoo.browser.dialog.SlideBaseDialog;
import com.qihoo.browser.filebrowser.DirectoryModel;
import com.qihoo.browser.filebrowser.FileEntry;
import com.qihoo.browser.filebrowser.FileListAdapter;
import com.qihoo.browser.settings.BrowserSettings;
import com.qihoo.browser.theme.ThemeModeManager;
import com.qihoo.browser.theme.models.ThemeModel;
import com.qihoo.browser.util.BitmapSaver;
import com.qihoo.browser.util.ToastHelper;
import com.truefruit.browser.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DownloadPathSelectorActivity extends ActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Marker path for the storage-root list: refresh, goUp and showRootList compare the current
     * path against it, so a real directory with this exact string is treated as the root list.
     */
    public static String defaultPath = "/sdcard/";
    private Boolean selectFile;
    private HorizontalListView breadcrumbListView;
    private BreadcrumbAdapter breadcrumbAdapter;
    private TextView rootView;
    private Handler handler;
    private Context context;
    private TextView titleView;
    private TextView confirmView;
    private TextView emptyView;
    private TextView newFolderView;
    private CustomDialog selectPathDialog;
    private CustomDialog fixPathDialog;
    private TextView backView;
    private View topShadow;
    /**
     * Written once by the background task in onResume and read on the UI thread; null means the
     * roots are not loaded yet, and onDestroy sets it back to null.
     */
    private volatile ArrayList<DownloadProgressEntry> storageRoots;
    private DownloadRequest downloadRequest;
    private String imageName;
    private String imageDownloadDir;
    private boolean move;
    private String title;
    private ListView listView = null;
    private FileListAdapter fileListAdapter = null;
    private DirectoryModel directoryModel = null;
    private boolean showFile = false;
    private boolean hasSecondaryStorage = false;
    /**
     * Holds the root paths without their last character and is built next to storageRoots;
     * showRootList reads it by the same index as storageRoots.
     */
    private volatile ArrayList<String> rootPaths = new ArrayList<>();
    private boolean changeDir = false;
    private boolean pathSelect = false;
    private boolean listFile = false;
    /**
     * -1 means no "imageIndex" extra was given, and in that case the value is not put into any
     * result intent.
     */
    private int imageIndex = -1;
    private List<String> breadcrumbNames = new ArrayList<>();
    private List<String> breadcrumbPaths = new ArrayList<>();
    /**
     * Directories entered by tapping list items, in order; goUp steps back only while the current
     * path equals the last entry, and the root and breadcrumb clicks empty it.
     */
    private LinkedList<String> history = new LinkedList<>();

    /**
     * Reads every mode flag and pass-through value from the intent, picks the starting directory,
     * wires the list, scroll shadow and buttons, and asks for storage permission. No listing is
     * loaded here; that waits for onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.dl);
        // The saved download path is the default start; a non-empty "path" extra overrides it.
        String targetPath = BrowserSettings.INSTANCE.getDownloadPath();
        if (getIntent() != null) {
            this.showFile = getIntent().getBooleanExtra("showFile", false);
            this.changeDir = getIntent().getBooleanExtra("changeDir", false);
            this.downloadRequest = (DownloadRequest) getIntent().getParcelableExtra("downloadParam");
            this.pathSelect = getIntent().getBooleanExtra("pathSelect", false);
            this.listFile = getIntent().getBooleanExtra("listFile", false);
            this.imageIndex = getIntent().getIntExtra("imageIndex", -1);
            this.imageName = getIntent().getStringExtra("imageName");
            this.imageDownloadDir = getIntent().getStringExtra("imageDownloadDir");
            String incomingPath = getIntent().getStringExtra("path");
            this.move = getIntent().getBooleanExtra("move", false);
            this.title = getIntent().getStringExtra("title");
            this.selectFile = getIntent().getBooleanExtra("selectFile", false);
            if (!TextUtils.isEmpty(incomingPath)) {
                targetPath = incomingPath;
            }
        }
        // Creates the starting directory if needed, so the first listing of it can succeed.
        BitmapSaver.ensureDirectory(targetPath);
        this.handler = new Handler();
        this.titleView = (TextView) findViewById(com.bun.miitmdid.R.id.title);
        this.emptyView = (TextView) findViewById(R.id.xo);
        this.newFolderView = (TextView) findViewById(R.id.xt);
        this.newFolderView.setText(R.string.p8);
        this.newFolderView.setOnClickListener(this);
        // The non-short-circuit OR reads both flags; either mode hides these two views.
        if (this.listFile | this.selectFile) {
            findViewById(R.id.gc).setVisibility(View.GONE);
            findViewById(R.id.xq).setVisibility(View.GONE);
        }
        this.confirmView = (TextView) findViewById(R.id.b0n);
        this.confirmView.setText(R.string.g9);
        this.confirmView.setVisibility(View.VISIBLE);
        this.confirmView.setOnClickListener(this);
        // The model starts with an empty item list and the chosen path as currentPath;
        // showRootList and the listing callback replace its items later.
        this.directoryModel = new DirectoryModel(new ArrayList<>(), null, targetPath);
        this.backView = (TextView) findViewById(R.id.gl);
        this.backView.setOnClickListener(this);
        this.fileListAdapter = new FileListAdapter(this.context, this.directoryModel, 1);
        this.listView = (ListView) findViewById(R.id.xp);
        this.topShadow = findViewById(R.id.xr);
        final ScrollTouchHelper stScrollHelper = ScrollTouchHelper.create(this.listView, null);
        this.listView.setOnTouchListener(stScrollHelper);
        // The top shadow is wired only outside night mode; in night mode no scroll or overscroll
        // listener is set, so the shadow keeps its layout visibility.
        if (!ThemeModeManager.getInstance().isNightMode()) {
            // Show the top shadow only while the list is scrolled away from its top
            this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // canScrollVertically(-1) is true when content lies above the visible area,
                    // which is the only case in which the shadow shows.
                    if (DownloadPathSelectorActivity.this.listView.canScrollVertically(-1)) {
                        if (!DownloadPathSelectorActivity.this.topShadow.isShown()) {
                            DownloadPathSelectorActivity.this.topShadow.setVisibility(View.VISIBLE);
                            return;
                        }
                        return;
                    }
                    if (DownloadPathSelectorActivity.this.topShadow.isShown()) {
                        DownloadPathSelectorActivity.this.topShadow.setVisibility(View.INVISIBLE);
                    }
                }
            });
            stScrollHelper.setOverscrollListener(new ScrollTouchHelper.OverscrollListener() {
                @Override
                public void onOverscroll(float delta) {
                    // A negative overscroll delta also shows the shadow even at the top of the
                    // list; any other delta at the top hides it.
                    if (delta < 0.0f || DownloadPathSelectorActivity.this.listView.canScrollVertically(-1)) {
                        if (!DownloadPathSelectorActivity.this.topShadow.isShown()) {
                            DownloadPathSelectorActivity.this.topShadow.setVisibility(View.VISIBLE);
                        }
                    } else if (DownloadPathSelectorActivity.this.topShadow.isShown()) {
                        DownloadPathSelectorActivity.this.topShadow.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        this.listView.setItemsCanFocus(true);
        this.listView.setAdapter(this.fileListAdapter);
        this.fileListAdapter.bindListView(this.listView);
        this.listView.setHeaderDividersEnabled(true);
        this.listView.setOnItemClickListener(this);
        this.breadcrumbListView = (HorizontalListView) findViewById(R.id.xn);
        this.rootView = (TextView) findViewById(R.id.xl);
        this.rootView.setOnClickListener(this);
        getScrollFrameLayout().setScrollEnable(false);
        // The result does not gate the listing: onGranted does nothing, and onResume lists
        // directories whether or not the permission was granted.
        PermissionRequester.getInstance().request((Activity) this.context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionCallback() {
            @Override
            public void onDenied(String permission) {
                ToastHelper.getInstance().show(DownloadPathSelectorActivity.this.context, "请授予读取权限");
            }

            @Override
            public void onRationale() {
                DialogUtil.showMessageDialog(DownloadPathSelectorActivity.this, R.string.a55, R.string.a54);
            }

            @Override
            public void onGranted() {
            }
        });
    }

    /**
     * Storage roots load only on the first resume; later resumes reuse them and re-list the
     * current view at once, which picks up files changed while the activity was paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.storageRoots == null) {
            BusyTask.INSTANCE.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Skips the scan if the activity is already closing before the task runs.
                    if (DownloadPathSelectorActivity.this.isFinishing()) {
                        return;
                    }
                    // Both lists are filled here and only then handed to the UI thread, which
                    // reads them by the same index.
                    ArrayList<DownloadProgressEntry> roots = DownloadProgressInfo.getStorageRoots();
                    ArrayList<String> paths = new ArrayList<>();
                    for (DownloadProgressEntry entry : roots) {
                        if (entry.path != null) {
                            // Drops the final character of each root path; for a root
                            // "/storage/X/" the stored value is "/storage/X". Roots with a null
                            // path are left out of this list.
                            paths.add(entry.path.substring(0, entry.path.length() - 1));
                        }
                    }
                    // Needs both a non-empty secondary storage path and at least two roots; the
                    // flag is passed to every directory listing.
                    if (!TextUtils.isEmpty(DownloadProgressInfo.getSecondaryStoragePath()) && roots.size() > 1) {
                        DownloadPathSelectorActivity.this.hasSecondaryStorage = true;
                    }
                    DownloadPathSelectorActivity.this.rootPaths = paths;
                    DownloadPathSelectorActivity.this.storageRoots = roots;
                    // onDestroy nulls the handler, so a scan that finishes after destruction posts
                    // nothing.
                    if (DownloadPathSelectorActivity.this.handler != null) {
                        DownloadPathSelectorActivity.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                DownloadPathSelectorActivity.this.refresh();
                            }
                        });
                    }
                }
            });
        } else {
            refresh();
        }
    }

    /**
     * Shows the root list when the model holds the marker path, and otherwise re-lists the current
     * directory.
     */
    private void refresh() {
        if (this.directoryModel.currentPath.equals(defaultPath)) {
            showRootList();
        } else {
            navigateTo(this.directoryModel.currentPath);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // KEYCODE_BACK goes up instead of closing the activity. Other keys get the
        // default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            goUp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Moves back one level through the tap history, returns to the root list, or finishes the
     * activity with RESULT_OK and the pass-through extras but no "dir". Example: history [A, A/b]
     * and current A/b go to A, leaving [A]; a directory reached another way, such as the start
     * path or a new folder, is not the last history entry, so going up from it finishes.
     */
    private void goUp() {
        ArrayList<DownloadProgressEntry> roots = this.storageRoots;
        // True when the current directory is a storage root, so going up leaves the selector
        boolean atRoot = true;
        // With exactly one root, the view counts as being at the root when the root's path string
        // contains the current path, that is when the current path is the root itself or part of
        // it.
        if (roots != null && this.storageRoots.size() == 1) {
            if (!this.storageRoots.get(0).path.contains(this.directoryModel.currentPath)) {
                atRoot = false;
            }
        } else if (!this.directoryModel.currentPath.equals(defaultPath)) {
            if (this.storageRoots != null) {
                for (DownloadProgressEntry entry : this.storageRoots) {
                    if (entry.path.contains(this.directoryModel.currentPath)) {
                        showRootList();
                        return;
                    }
                }
            }
            atRoot = false;
        }
        // The history is popped only after navigating to the parent, and only when the current
        // path is the last entry that a tap pushed.
        if (!atRoot && this.history.size() > 0 && this.directoryModel.currentPath.equals(this.history.getLast())) {
            navigateTo(BitmapSaver.getParentPath(this.directoryModel.currentPath));
            this.history.removeLast();
            return;
        }
        // The result carries the same pass-through extras as the "xs" button, so the caller gets
        // its request data back.
        Intent intent = new Intent();
        if (this.downloadRequest != null) {
            intent.putExtra("downloadParam", this.downloadRequest);
        }
        if (this.imageIndex != -1) {
            intent.putExtra("imageIndex", this.imageIndex);
        }
        if (this.imageName != null) {
            intent.putExtra("imageName", this.imageName);
        }
        if (this.imageDownloadDir != null) {
            intent.putExtra("imageDownloadDir", this.imageDownloadDir);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Updates the breadcrumb, then starts an asynchronous listing of the path and sets the title
     * and the new-folder button. If the path does not exist or a load is already running, the
     * breadcrumb still changes but the current path and the listing stay as they were.
     */
    public final void navigateTo(String path) {
        updateBreadcrumb(path);
        // The breadcrumb has already been rebuilt for the new path before this check.
        if (!new File(path).exists() || this.directoryModel.loading) {
            return;
        }
        this.directoryModel.currentPath = path;
        this.fileListAdapter.setCurrentPath(path);
        // Copies of the root lists are handed to the listing, so it does not share the activity's
        // lists.
        BitmapSaver.listDirectory(new ArrayList<DownloadProgressEntry>(this.storageRoots), new ArrayList<String>(this.rootPaths), this.showFile, this.hasSecondaryStorage, path, new BitmapSaver.DirectoryListCallback() {
            @Override
            public void onListed(ArrayList<FileEntry> items, String listedPath) {
                if (DownloadPathSelectorActivity.this.directoryModel != null) {
                    // Results for a path the user has since left are dropped, so an older, slower
                    // listing cannot overwrite a newer one.
                    if (!DownloadPathSelectorActivity.this.directoryModel.currentPath.equals(listedPath)) {
                        return;
                    }
                    DownloadPathSelectorActivity.this.directoryModel.items = items;
                }
                if (DownloadPathSelectorActivity.this.fileListAdapter != null) {
                    DownloadPathSelectorActivity.this.fileListAdapter.notifyDataSetChanged();
                }
                if (DownloadPathSelectorActivity.this.listView != null) {
                    // An empty or null listing hides the list and shows the empty view. A
                    // non-empty one is shown scrolled to the top.
                    if (items == null || items.size() == 0) {
                        DownloadPathSelectorActivity.this.listView.setVisibility(View.GONE);
                        DownloadPathSelectorActivity.this.emptyView.setVisibility(View.VISIBLE);
                        return;
                    }
                    DownloadPathSelectorActivity.this.emptyView.setVisibility(View.GONE);
                    DownloadPathSelectorActivity.this.listView.setVisibility(View.VISIBLE);
                    DownloadPathSelectorActivity.this.listView.setSelection(0);
                }
            }
        });
        // Title priority: pathSelect, then listFile (the directory's display name), then
        // changeDir; a non-empty "title" extra overrides all three.
        if (this.pathSelect) {
            this.titleView.setText(getString(R.string.mc));
        } else if (this.listFile) {
            this.titleView.setText(BitmapSaver.getDisplayName(this.directoryModel.currentPath));
        } else if (this.changeDir) {
            this.titleView.setText(R.string.lu);
        }
        if (!TextUtils.isEmpty(this.title)) {
            this.titleView.setText(this.title);
        }
        // Folder creation is allowed only when BitmapSaver does not report the current path as a
        // root directory.
        if (BitmapSaver.isRootDir(this.directoryModel.currentPath)) {
            this.newFolderView.setEnabled(false);
        } else {
            this.newFolderView.setEnabled(true);
        }
    }

    /**
     * Used when confirming an SD-card path that is not one of the known roots: it moves into the
     * app's own files directory under that card's root, creating it, and shows an informational
     * dialog. The navigation happens before the dialog opens and does not depend on the button
     * pressed.
     */
    private void showFixPathDialog(String path) {
        View dialogView;
        // The dialog and its inflated content are created once; later calls find the same content
        // by R.id.lw and reuse it.
        if (this.fixPathDialog == null) {
            this.fixPathDialog = new CustomDialog(this.context);
            dialogView = this.fixPathDialog.getLayoutInflater().inflate(R.layout.lt, null);
            this.fixPathDialog.addContentView(dialogView);
        } else {
            dialogView = this.fixPathDialog.findViewById(R.id.lw);
        }
        TextView msgTv = (TextView) dialogView.findViewById(R.id.azb);
        // Both branches set the same message; only the title depends on the move mode.
        if (this.move) {
            msgTv.setText(getString(R.string.ml));
            this.fixPathDialog.setTitle(getString(R.string.mh));
        } else {
            msgTv.setText(getString(R.string.ml));
            this.fixPathDialog.setTitle(getString(R.string.mb));
        }
        this.fixPathDialog.setPositiveButton(R.string.u2, new SlideBaseDialog.OnDialogButtonClickListener() {
            @Override
            public void onClick(SlideBaseDialog dialog, int which) {
                if (DownloadPathSelectorActivity.this.fixPathDialog != null) {
                    DownloadPathSelectorActivity.this.fixPathDialog.dismiss();
                }
            }
        });
        // Appends the app-specific path unless the path already contains it; for "/storage/X" the
        // target becomes "/storage/X/Android/data/" plus the package name plus "/files".
        String dir = "/Android/data/" + getPackageName() + "/files";
        String appPath = path;
        if (!path.contains(dir)) {
            appPath = appPath + dir;
        }
        BitmapSaver.ensureDirectory(appPath);
        navigateTo(appPath);
        this.fixPathDialog.showOnce("select_fix_path");
    }

    /**
     * Shown instead of entering an SD-card directory tapped in the list on KITKAT or later: the
     * negative button only dismisses, and the positive button moves into the app's files directory
     * on that card. Nothing is added to the tap history on this route.
     */
    private void showSelectPathDialog(final String path) {
        View dialogView;
        if (this.selectPathDialog == null) {
            this.selectPathDialog = new CustomDialog(this.context);
            dialogView = this.selectPathDialog.getLayoutInflater().inflate(R.layout.lt, null);
            this.selectPathDialog.addContentView(dialogView);
        } else {
            dialogView = this.selectPathDialog.findViewById(R.id.lw);
        }
        TextView msgTv = (TextView) dialogView.findViewById(R.id.azb);
        if (this.move) {
            msgTv.setText(getString(R.string.mm));
            this.selectPathDialog.setTitle(getString(R.string.mh));
        } else {
            msgTv.setText(getString(R.string.mn));
            this.selectPathDialog.setTitle(getString(R.string.mb));
        }
        this.selectPathDialog.setNegativeButton(R.string.dz, new SlideBaseDialog.OnDialogButtonClickListener() {
            @Override
            public void onClick(SlideBaseDialog dialog, int which) {
                if (DownloadPathSelectorActivity.this.selectPathDialog != null) {
                    DownloadPathSelectorActivity.this.selectPathDialog.dismiss();
                }
            }
        });
        this.selectPathDialog.setPositiveButton(R.string.a3y, new SlideBaseDialog.OnDialogButtonClickListener() {
            @Override
            public void onClick(SlideBaseDialog dialog, int which) {
                // Builds the same app-specific subpath as showFixPathDialog, but joins it with new
                // File(parent, child) instead of plain string concatenation.
                String dir = "/Android/data/" + DownloadPathSelectorActivity.this.getPackageName() + "/files";
                String appPath = path;
                if (!path.contains(dir)) {
                    appPath = new File(appPath, dir).getAbsolutePath();
                }
                DownloadPathSelectorActivity.this.getExternalFilesDir(null);
                BitmapSaver.ensureDirectory(appPath);
                DownloadPathSelectorActivity.this.navigateTo(appPath);
                if (DownloadPathSelectorActivity.this.selectPathDialog != null) {
                    DownloadPathSelectorActivity.this.selectPathDialog.dismiss();
                }
            }
        });
        this.selectPathDialog.showOnce("path_select_alert");
    }

    /**
     * Rebuilds the breadcrumb names and paths from the path: an optional storage-root entry comes
     * first, then one entry for each path part that is not part of a root. The lists are changed
     * in place because the adapter keeps a reference to breadcrumbNames; a null path leaves both
     * lists empty.
     */
    private void updateBreadcrumb(String path) {
        this.breadcrumbNames.clear();
        this.breadcrumbPaths.clear();
        if (path == null) {
            return;
        }
        // Splitting an absolute path on "/" yields an empty first element, which is why the part
        // loop below starts at index 1.
        String[] sections = new File(path).getAbsolutePath().split("/");
        String breadcrumbPathString = "";
        // A trailing separator lets the path match root paths that end with one in the contains
        // checks below.
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        // A root entry is added only when there are several roots: the first root whose path the
        // current path contains, labelled mi for an SD-card path and mg otherwise.
        if (this.storageRoots != null && this.storageRoots.size() > 1) {
            if (DownloadProgressInfo.isSdCardPath(path)) {
                for (int i = 0; i < this.storageRoots.size(); i++) {
                    if (path.contains(this.storageRoots.get(i).path)) {
                        this.breadcrumbNames.add(getString(R.string.mi));
                        this.breadcrumbPaths.add(this.storageRoots.get(i).path);
                        break;
                    }
                }
            } else {
                for (int i = 0; i < this.storageRoots.size(); i++) {
                    if (path.contains(this.storageRoots.get(i).path)) {
                        this.breadcrumbNames.add(getString(R.string.mg));
                        this.breadcrumbPaths.add(this.storageRoots.get(i).path);
                        break;
                    }
                }
            }
        }
        // Path parts that belong to a storage root are already represented by the root entry
        for (int i = 1; i < sections.length; i++) {
            // Example with roots "/storage/emulated/0/" and "/storage/X/" and path
            // "/storage/emulated/0/Download": the prefixes "/storage", "/storage/emulated" and
            // "/storage/emulated/0" are all contained in a root path and skipped, so only
            // "Download" is added after the root entry.
            breadcrumbPathString = breadcrumbPathString + "/" + sections[i];
            boolean contains = false;
            if (this.storageRoots != null && !this.storageRoots.isEmpty()) {
                Iterator<DownloadProgressEntry> it = this.storageRoots.iterator();
                while (it.hasNext()) {
                    if (it.next().path.contains(breadcrumbPathString)) {
                        contains = true;
                        break;
                    }
                }
            }
            // With an empty but loaded root list, the static sdRoots collection is used instead to
            // skip root parts.
            if (this.storageRoots != null && this.storageRoots.isEmpty() && DownloadProgressInfo.sdRoots.contains(breadcrumbPathString)) {
                contains = true;
            }
            if (!contains) {
                this.breadcrumbNames.add(sections[i]);
                this.breadcrumbPaths.add(breadcrumbPathString);
            }
        }
        // The adapter and click listener are set up once; later calls only notify, because the
        // adapter reads the same list that is refilled above.
        if (this.breadcrumbAdapter == null) {
            this.breadcrumbAdapter = new BreadcrumbAdapter(this, this.breadcrumbNames);
            this.breadcrumbListView.setAdapter(this.breadcrumbAdapter);
            this.breadcrumbListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Jumping by breadcrumb empties the history, so the back key then finishes
                    // instead of retracing the taps.
                    if (DownloadPathSelectorActivity.this.breadcrumbPaths != null && position < DownloadPathSelectorActivity.this.breadcrumbPaths.size()) {
                        DownloadPathSelectorActivity.this.navigateTo(DownloadPathSelectorActivity.this.breadcrumbPaths.get(position));
                        DownloadPathSelectorActivity.this.history.clear();
                    }
                }
            });
        } else {
            this.breadcrumbAdapter.notifyDataSetChanged();
        }
        // After 100 ms the bar selects the last, deepest crumb; the null check covers onDestroy
        // having cleared the list in the meantime.
        this.breadcrumbListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DownloadPathSelectorActivity.this.breadcrumbNames != null && DownloadPathSelectorActivity.this.breadcrumbNames.size() > 0) {
                    DownloadPathSelectorActivity.this.breadcrumbListView.setSelection(DownloadPathSelectorActivity.this.breadcrumbNames.size() - 1);
                }
            }
        }, 100L);
    }

    @Override
    public void onThemeChanged(ThemeModel theme) {
        super.onThemeChanged(theme);
        // Any theme other than night gets the light colours and drawables, and night gets the dark
        // set; both branches style the same five views.
        if (theme.getThemeId() != ThemeModel.TYPE_NIGHT) {
            findViewById(R.id.xq).setBackgroundResource(R.color.i6);
            this.rootView.setTextColor(getResources().getColor(R.color.jn));
            findViewById(R.id.xm).setBackgroundResource(R.drawable.a9j);
            this.emptyView.setTextColor(getResources().getColor(R.color.jn));
            this.newFolderView.setTextColor(getResources().getColorStateList(R.color.v9));
            return;
        }
        findViewById(R.id.xq).setBackgroundResource(R.color.i7);
        this.rootView.setTextColor(getResources().getColor(R.color.jo));
        findViewById(R.id.xm).setBackgroundResource(R.drawable.a9k);
        this.emptyView.setTextColor(getResources().getColor(R.color.jo));
        this.newFolderView.setTextColor(getResources().getColorStateList(R.color.v_));
    }

    @Override
    protected void onDestroy() {
        // Removes the pending refresh posts and nulls the handler, so neither a queued task nor
        // the background scan touches the UI after destruction.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        this.storageRoots = null;
        if (this.fileListAdapter != null) {
            this.fileListAdapter.release();
            this.fileListAdapter = null;
        }
        // The breadcrumb click and delayed-select runnables check these lists for null after this
        // point.
        this.breadcrumbNames = null;
        this.breadcrumbPaths = null;
        super.onDestroy();
    }

    @Override
    protected boolean isPortrait() {
        return true;
    }

    @Override
    public void onClick(View view) {
        // Root button: one root, or a loaded but empty root list, opens the primary external
        // storage directory; several roots show the root list; before the roots load, the button
        // only clears the history.
        if (view.getId() == R.id.xl) {
            this.history.clear();
            if (this.storageRoots != null && this.storageRoots.size() == 1) {
                navigateTo(Environment.getExternalStorageDirectory().getAbsolutePath());
            } else if (this.storageRoots != null && this.storageRoots.size() > 1) {
                showRootList();
            } else if (this.storageRoots != null) {
                navigateTo(Environment.getExternalStorageDirectory().getAbsolutePath());
            }
        } else if (view.getId() == R.id.gl) {
            goUp();
        } else if (view.getId() == R.id.xs) {
            // Finishes with the pass-through extras and no "dir", the same result goUp returns
            // when it leaves.
            Intent intent = new Intent();
            if (this.downloadRequest != null) {
                intent.putExtra("downloadParam", this.downloadRequest);
            }
            if (this.imageIndex != -1) {
                intent.putExtra("imageIndex", this.imageIndex);
            }
            if (this.imageName != null) {
                intent.putExtra("imageName", this.imageName);
            }
            if (this.imageDownloadDir != null) {
                intent.putExtra("imageDownloadDir", this.imageDownloadDir);
            }
            setResult(RESULT_OK, intent);
            finish();
        } else if (view.getId() == R.id.b0n) {
            boolean v19 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
            // On KITKAT or later, an SD-card path outside the known root paths is not accepted;
            // the user is moved to the app's directory on that card instead of getting a result.
            if (DownloadProgressInfo.isSdCardPath(this.directoryModel.currentPath) & v19 && !BitmapSaver.containsPath(this.rootPaths, this.directoryModel.currentPath)) {
                showFixPathDialog(DownloadProgressInfo.getRootPathFor(this.directoryModel.currentPath));
                return;
            } else if (!new File(this.directoryModel.currentPath).canWrite()) {
                ToastHelper.getInstance().showMessage(this.context, R.string.mk);
                return;
            } else {
                Intent intent = new Intent();
                // changeDir also saves the path as the download path before returning it with the
                // pass-through extras; pathSelect forwards the caller's "files" extra unchanged;
                // every branch returns the path as "dir".
                if (this.changeDir) {
                    BrowserSettings.INSTANCE.setDownloadPath(this.directoryModel.currentPath);
                    if (this.downloadRequest != null) {
                        intent.putExtra("downloadParam", this.downloadRequest);
                    }
                    if (this.imageIndex != -1) {
                        intent.putExtra("imageIndex", this.imageIndex);
                    }
                    if (this.imageName != null) {
                        intent.putExtra("imageName", this.imageName);
                    }
                    if (this.imageDownloadDir != null) {
                        intent.putExtra("imageDownloadDir", this.imageDownloadDir);
                    }
                    intent.putExtra("dir", this.directoryModel.currentPath);
                } else if (this.pathSelect) {
                    intent.putExtra("files", getIntent().getSerializableExtra("files"));
                    intent.putExtra("dir", this.directoryModel.currentPath);
                } else {
                    intent.putExtra("dir", this.directoryModel.currentPath);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (view.getId() == R.id.xt) {
            // Asks CommonEditActivity for a folder name; request code 10 is the one
            // onActivityResult handles.
            Intent edit = new Intent(this, CommonEditActivity.class);
            edit.putExtra("key_edit_type", 4);
            startActivityForResult(edit, 10);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only an accepted request 10; an empty name does nothing.
        if (resultCode == RESULT_OK && requestCode == 10) {
            String name = data.getStringExtra("name");
            if (TextUtils.isEmpty(name)) {
                return;
            }
            BitmapSaver.ensureDirectory(this.directoryModel.currentPath);
            final String folderName = BitmapSaver.sanitizeName(name);
            // The duplicate check compares only subdirectories and ignores case, so "Docs" blocks
            // "docs"; a null listing counts as no duplicate.
            File[] existed = new File(this.directoryModel.currentPath).listFiles(new FileFilter() {
                @Override
                public boolean accept(File dir) {
                    return dir.isDirectory() && dir.getName().equalsIgnoreCase(folderName);
                }
            });
            if (existed != null && existed.length > 0) {
                ToastHelper.getInstance().showMessageText(this.context, getString(R.string.mf));
            } else if (BitmapSaver.createFolder(this.directoryModel.currentPath + "/", folderName)) {
                navigateTo(this.directoryModel.currentPath + "/" + folderName);
            } else {
                ToastHelper.getInstance().showMessageText(this.context, getString(R.string.m9));
            }
        }
    }

    private void showRootList() {
        // Sets the marker path and replaces the items with one directory entry per storage root;
        // with roots not yet loaded the list stays empty but is still shown.
        this.fileListAdapter.setCurrentPath(defaultPath);
        this.directoryModel.currentPath = defaultPath;
        if (this.directoryModel.items == null) {
            this.directoryModel.items = new ArrayList<>();
        }
        this.directoryModel.items.clear();
        if (this.storageRoots != null) {
            for (int i = 0; i < this.storageRoots.size(); i++) {
                // The label is chosen from the trimmed path in rootPaths, and the entry keeps the
                // full root path from storageRoots.
                String name = getString(DownloadProgressInfo.isSdCardPath(this.rootPaths.get(i)) ? R.string.mi : R.string.mg);
                FileEntry fileEntry = new FileEntry(name, this.storageRoots.get(i).path, 1, null, true);
                this.directoryModel.items.add(fileEntry);
            }
        }
        this.emptyView.setVisibility(View.GONE);
        this.listView.setVisibility(View.VISIBLE);
        this.fileListAdapter.notifyDataSetChanged();
        this.listView.setSelection(0);
        if (this.pathSelect) {
            this.titleView.setText(getString(R.string.mc));
        } else if (this.listFile) {
            this.titleView.setText(getResources().getString(R.string.a5f));
        } else if (this.changeDir) {
            this.titleView.setText(R.string.lu);
        }
        if (!TextUtils.isEmpty(this.title)) {
            this.titleView.setText(this.title);
        }
        // The root list has no breadcrumb, so both lists are emptied and the adapter is told.
        this.breadcrumbNames.clear();
        this.breadcrumbPaths.clear();
        if (this.breadcrumbAdapter != null) {
            this.breadcrumbAdapter.notifyDataSetChanged();
        }
        // Folders cannot be created in the root list.
        this.newFolderView.setEnabled(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileEntry fileEntry = this.directoryModel.items.get(position);
        // In selectFile mode a tapped file ends the activity at once and returns its path as
        // "dir".
        if (this.selectFile && !fileEntry.isDirectory()) {
            Intent intent = new Intent();
            intent.putExtra("dir", fileEntry.getPath());
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        // Outside selectFile mode, files are shown but tapping them does nothing.
        if (!fileEntry.isDirectory()) {
            return;
        }
        // On KITKAT or later, SD-card directories open the app-directory dialog instead of being
        // entered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DownloadProgressInfo.isSdCardPath(fileEntry.getPath())) {
            showSelectPathDialog(fileEntry.getPath());
            return;
        }
        // The tapped path is pushed even if navigateTo returned early; goUp then sees a different
        // current path and finishes instead of stepping back.
        navigateTo(fileEntry.getPath());
        this.history.add(fileEntry.getPath());
    }
}
