/*
 * Gathers the helpers the download screens share: picking a file-type icon from an extension,
 * loading and caching icons out of APK archives on a background task, reading the torrent markers
 * stored in a download's path, opening a finished file, and writing or deleting rows in the
 * downloads content provider. Icon choice goes from loadFileIcon to applyIcon for plain resources,
 * or to loadApkIcon, whose results live in iconCache until clearIconCache runs. Database work goes
 * through DbContract.Downloads.CONTENT_URI, and deletion runs off the calling thread with a
 * progress indicator before its callback fires.
 */
package com.qihoo.browser.browser.download.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.ImageView;

import com.doria.busy.BusyAsyncTask;
import com.doria.busy.BusyTask.TaskBuilder;
import com.doria.busy.BusyTaskHelper;
import com.doria.lifecycle.ExecutorBuilder;
import com.qihoo.browser.AppContext;
import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.MainApplication;
import com.qihoo.browser.browser.download.DownloadManager;
import com.qihoo.browser.browser.download.DownloadRecord;
import com.qihoo.browser.db.DbContract;
import com.qihoo.browser.dialog.CustomDialog;
import com.qihoo.browser.dialog.SlideBaseDialog;
import com.qihoo.browser.file.FileFilterManager;
import com.qihoo.browser.file.FileOpener;
import com.qihoo.browser.theme.ThemeModeManager;
import com.qihoo.browser.util.BitmapDecoder;
import com.qihoo.browser.util.BitmapSaver;
import com.qihoo.browser.util.BitmapUtils;
import com.qihoo.browser.util.CommonUtils;
import com.qihoo.browser.util.ToastHelper;
import com.qihoo.common.base.LogUtils;
import com.qihoo.common.util.DisplayUtils;
import com.qihoo.webkit.MimeTypeMap;
import com.truefruit.browser.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class DownloadUtil {

    /**
     * Maps an APK path to the icon loadApkIcon built for it, so each archive is parsed once;
     * filled from the background task in loadFileIcon and emptied by clearIconCache.
     */
    private static HashMap<String, Drawable> iconCache = new HashMap<>();

    public enum DownloadAction {
        REDOWNLOAD,
        PAUSE
    }

    /**
     * Maps lower-case file extensions to drawable resources; many extensions share one resource,
     * and every lookup lower-cases the extension first, so "JPG" and "jpg" match the same entry.
     */
    public static final HashMap<String, Integer> extensionIcons = new HashMap<>();

    static {
        extensionIcons.put("jpg", R.drawable.a_s);
        extensionIcons.put("png", R.drawable.a_s);
        extensionIcons.put("jpeg", R.drawable.a_s);
        extensionIcons.put("bmp", R.drawable.a_s);
        extensionIcons.put("gif", R.drawable.a_s);

        extensionIcons.put("pdf", R.drawable.a_r);

        extensionIcons.put("doc", R.drawable.aa1);
        extensionIcons.put("xls", R.drawable.a_o);
        extensionIcons.put("ppt", R.drawable.a_t);
        extensionIcons.put("docx", R.drawable.aa1);
        extensionIcons.put("xlsx", R.drawable.a_o);
        extensionIcons.put("pptx", R.drawable.a_t);

        extensionIcons.put("apk", R.drawable.a_k);

        extensionIcons.put("txt", R.drawable.a_v);
        extensionIcons.put("log", R.drawable.a_v);

        extensionIcons.put("chm", R.drawable.a_n);

        extensionIcons.put("rar", R.drawable.a_l);
        extensionIcons.put("tar", R.drawable.a_l);
        extensionIcons.put("zip", R.drawable.a_l);
        extensionIcons.put("gz", R.drawable.a_l);
        extensionIcons.put("cab", R.drawable.a_l);
        extensionIcons.put("7z", R.drawable.a_l);
        extensionIcons.put("iso", R.drawable.a_l);

        extensionIcons.put("mp3", R.drawable.a_q);
        extensionIcons.put("wav", R.drawable.a_q);
        extensionIcons.put("wma", R.drawable.a_q);
        extensionIcons.put("m4a", R.drawable.a_q);
        extensionIcons.put("aac", R.drawable.a_q);
        extensionIcons.put("mp2", R.drawable.a_q);
        extensionIcons.put("mpa", R.drawable.a_q);
        extensionIcons.put("ac3", R.drawable.a_q);
        extensionIcons.put("ape", R.drawable.a_q);
        extensionIcons.put("dts", R.drawable.a_q);

        extensionIcons.put("rmvb", R.drawable.a_x);
        extensionIcons.put("mkv", R.drawable.a_x);
        extensionIcons.put("rmb", R.drawable.a_x);
        extensionIcons.put("avi", R.drawable.a_x);
        extensionIcons.put("wmv", R.drawable.a_x);
        extensionIcons.put("mp4", R.drawable.a_x);
        extensionIcons.put("3gp", R.drawable.a_x);
        extensionIcons.put("flv", R.drawable.a_x);
        extensionIcons.put("flac", R.drawable.a_x);
        extensionIcons.put("m3u8", R.drawable.a_x);
        extensionIcons.put("webm", R.drawable.a_x);

        extensionIcons.put("mht", R.drawable.aa0);
        extensionIcons.put("html", R.drawable.aa0);
        extensionIcons.put("htm", R.drawable.aa0);
        extensionIcons.put("xhtml", R.drawable.aa0);

        extensionIcons.put("torrent", R.drawable.a_u);
    }

    /**
     * True only for a non-empty string that begins with the bittorrent MIME type followed by '#';
     * null or empty gives false.
     */
    public static boolean isBittorrentHash(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return false;
        }
        return hash.startsWith("application/x-bittorrent#");
    }

    /**
     * Asks the MIME map about the URL's extension first and uses BitmapSaver's guess only when
     * that gives null or an empty string.
     */
    public static String getMimeType(final String url) {
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(url));
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = BitmapSaver.guessMimeType(url);
        }
        return mimeType;
    }

    public static boolean hasIgnoreSuffix(String suffix) {
        if (TextUtils.isEmpty(suffix)) {
            return false;
        }
        return suffix.endsWith("#ignore");
    }

    /**
     * Accepts exactly two '#'-separated parts whose first is the bittorrent MIME type;
     * "application/x-bittorrent#abc" gives "abc", while "application/x-bittorrent#abc#ignore"
     * splits into three parts and gives null.
     */
    public static String extractTorrentHash(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return null;
        }

        String[] splits = hash.split("#");
        if (splits.length == 2) {
            String mimetype = splits[0];
            if (mimetype.equals("application/x-bittorrent")) {
                return splits[1];
            }
        }
        return null;
    }

    /**
     * An extension such as "PDF" is lower-cased to "pdf" and looked up; an empty URL, no extension
     * or an unmapped one all give the generic a_w resource.
     */
    public static int getFileIconRes(String url) {
        if (!TextUtils.isEmpty(url)) {
            String urlExt = CommonUtils.getFileExtension(url);
            if (!TextUtils.isEmpty(urlExt)) {
                Integer intRes = extensionIcons.get(urlExt.toLowerCase());
                if (intRes != null) {
                    return intRes;
                }
            }
        }

        return R.drawable.a_w;
    }

    /**
     * A null view is ignored; night mode dims the icon to half alpha, and day mode sets it back to
     * full because the view may be reused.
     */
    static public void applyIcon(boolean isNightMode, ImageView icon, int resId) {
        if(null == icon) {
            return;
        }

        if (isNightMode) {
            icon.setAlpha(0.5f);
        } else {
            icon.setAlpha(1.0f);
        }
        icon.setImageResource(resId);
    }

    /**
     * Tries sources in a fixed order: a torrent marker in filePath, then the title's extension
     * when the URL has none, then the generic icon for unmapped extensions, then a stored
     * thumbnail, then an async APK icon, and last the mapped resource. info.url serves both as the
     * source of the extension and as the local path handed to loadApkIcon.
     */
    public static void loadFileIcon(final Context context, final ImageView icon, final DownloadInfo info) {
        if (isBittorrentHash(info.filePath)) {
            applyIcon(ThemeModeManager.getInstance().isNightMode(), icon, R.drawable.a_m);
            return;
        }

        final String urlExt = CommonUtils.getFileExtension(info.url);
        final boolean isNightMode = ThemeModeManager.getInstance().isNightMode();
        if (TextUtils.isEmpty(urlExt)) {
            String titleExt = CommonUtils.getFileExtension(info.title);
            if (!TextUtils.isEmpty(titleExt) && extensionIcons.containsKey(titleExt.toLowerCase())) {
                applyIcon(isNightMode, icon, extensionIcons.get(titleExt.toLowerCase()));
            } else {
                applyIcon(isNightMode, icon, R.drawable.a_w);
            }
            return;
        }

        if (!extensionIcons.containsKey(urlExt.toLowerCase())) {
            applyIcon(isNightMode, icon, R.drawable.a_w);
            return;
        }

        // A stored thumbnail is used only after the extension proved known, and it wins over both
        // the APK icon and the mapped resource.
        byte[] thumbnailBytes = info.thumbnailBytes;
        if (thumbnailBytes != null) {
            int size = DisplayUtils.dp2px(context, 32);
            // Decodes with sampling so the result is about 32dp square, not the full thumbnail
            // size.
            Bitmap bitmap = BitmapDecoder.decodeSampledBitmap(thumbnailBytes, 0, thumbnailBytes.length, size, size);
            if (isNightMode) {
                icon.setAlpha( 0.5f );
            } else {
                icon.setAlpha( 1.0f );
            }
            icon.setImageBitmap(bitmap);
            return;
        }

        if ("apk".equals(urlExt.toLowerCase())) {
            // the tag guards against a recycled view receiving another item's icon
            icon.setTag(info.url);
            // A weak reference keeps the pending task from holding the view after the screen is
            // gone.
            final WeakReference<ImageView> viewRef = new WeakReference<>(icon);
            TaskBuilder builder = new TaskBuilder()
                    .setTask(new BusyAsyncTask<Void, Void, Drawable>() {
                        @Override
                        protected Drawable doInBackground(Void... params) {
                            MainApplication app = AppContext.getApplication();
                            // With no application object the result is null, so onPostExecute
                            // falls back to the mapped APK resource.
                            return null == app ? null : loadApkIcon(app, info.url);
                        }

                        @Override
                        protected void onPostExecute(Drawable drawable) {
                            ImageView img = viewRef.get();
                            if (img != null) {
                                // The icon is applied only if the view's tag still equals this
                                // URL; a view rebound to another download in the meantime keeps
                                // its new icon.
                                String tag =  (String) img.getTag();
                                if (drawable != null) {
                                    if(tag != null && tag.equals(info.url)) {
                                        if (isNightMode) {
                                            img.setAlpha( 0.5f );
                                        } else {
                                            img.setAlpha( 1.0f );
                                        }
                                        img.setImageDrawable(drawable);
                                    }
                                } else if (tag != null && tag.equals(info.url)) {
                                    // A failed or missing APK icon falls back to the resource
                                    // mapped to the extension.
                                    applyIcon(isNightMode, img, extensionIcons.get(urlExt.toLowerCase()));
                                }
                            }
                        }
                    }).setExecutor(new ExecutorBuilder().setContext(context).setView(icon));
            BusyTaskHelper.runner.execute(builder.build());
        } else {
            applyIcon(isNightMode, icon, extensionIcons.get(urlExt.toLowerCase()) );
        }
    }

    /**
     * Looks in iconCache first; on a miss it parses the archive, and if that parse returns null
     * nothing is cached, so the next call tries again. A failure inside the try caches null, which
     * get also returns as a miss, so that path is retried too.
     */
    public static Drawable loadApkIcon(final Context context, String path) {
        Drawable drawable = iconCache.get(path);
        if (drawable == null) {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                // The ApplicationInfo from an archive has no source paths set; loadIcon reads the
                // icon from resources found through these fields, so both point at the archive.
                appInfo.sourceDir = path;
                appInfo.publicSourceDir = path;

                try {
                    drawable = appInfo.loadIcon(pm);
                    if (drawable instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        if (bitmap != null) {
                            int size = DisplayUtils.dp2px(context, 32);
                            // Only icons larger than 32dp are scaled; at density 3 the limit is
                            // 96px, so a 144px icon is scaled to 96x96 while a 72px one is kept.
                            if (bitmap.getWidth() > size || bitmap.getHeight() > size) {
                                bitmap = BitmapUtils.scaleBitmap(bitmap, size, size);
                                drawable = new BitmapDrawable(context.getResources(), bitmap);
                            }
                        }
                    }

                    // Drops any earlier filter before the gray multiply is added in night mode, so
                    // day mode gets an untinted icon.
                    drawable.clearColorFilter();

                    if (ThemeModeManager.getInstance().isNightMode()) {
                        drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                    }
                } catch (Exception e) {
                    drawable = null;
                }

                iconCache.put(path, drawable);
            }
        }
        return drawable;
    }

    /**
     * Drops every cached APK icon, so the next loadApkIcon call parses its archive again.
     */
    public static void clearIconCache() {
        if (null != iconCache) {
            iconCache.clear();
        }
    }

    /**
     * Does nothing without a context or list; the positive button dismisses the dialog and resumes
     * info only when no entry in downloads has the same id. The dialog is shown through showOnce
     * under the key "cannot_support_resume".
     */
    public static void showResumeDialog(final Context context, final List<DownloadInfo> downloads, final DownloadInfo info) {
        if (context == null || downloads == null) {
            return;
        }
        final CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(R.string.jn);
        dialog.setMessage(R.string.ji);
        dialog.setPositiveButton(R.string.a3y, new SlideBaseDialog.DialogClickListener() {
            @Override
            public void onClick(SlideBaseDialog dialog, int which) {
                dialog.dismiss();
                // A matching id in the list ends the click without calling resume.
                for(DownloadInfo item : downloads) {
                    if(info.id == item.id) {
                        return;
                    }
                }
                DownloadManager.resume(context, info.id);
            }
        });
        dialog.setNegativeButton(R.string.dz);
        dialog.showOnce("cannot_support_resume");
    }

    /**
     * Treats info.url as a local file path: an empty path or a missing file shows a toast and
     * stops. FileFilterManager gets the first chance to open it, and only when it declines does
     * the completed flag choose between a new browser tab and FileOpener. Any exception is dropped
     * silently.
     */
    public static void openDownloadedFile(Context context, DownloadInfo info) {
        if (context == null || info == null) {
            return;
        }

        try {
            String filename = info.url;
            if (TextUtils.isEmpty(filename)) {
                ToastHelper.getInstance().showToast(context, R.string.lj);
                return;
            }

            File file = new File(filename);
            if (!file.exists()) {
                ToastHelper.getInstance().showToast(context, R.string.l8);
                return;
            }

            FileFilterManager fileFilterManager = FileFilterManager.getInstance();
            if(!fileFilterManager.tryOpen(context, info, true)) {
                if (info.completed) {
                    String uristring = "file://" + filename;
                    Intent it = new Intent(context, BrowserActivity.class);
                    it.setAction("com.qihoo.browser.action.SHORTCUT2");
                    it.putExtra("com.android.browser.application_id",
                            context.getPackageName());
                    it.putExtra("create_new_tab", true);
                    it.setDataAndType(Uri.parse(uristring), "multipart/related");
                    context.startActivity(it);
                } else {
                    FileOpener.open(context, filename);
                }
            }
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Returns false for a null record; "created" is stamped with the current time rather than
     * taken from the record. record.icon must be non-null, since it is always compressed. The
     * result is true exactly when the provider returns a URI for the new row.
     */
    public static boolean insertDownloadRecord(Context context, DownloadRecord record) {
        if(null == record) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("title", record.title);
        values.put("url", record.url);
        values.put("created", System.currentTimeMillis());
        values.put("local_path", record.path);
        values.put("name", record.name);
        values.put("byte_count", record.size);
        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument of 30 here.
        record.icon.compress(Bitmap.CompressFormat.PNG, 30, ostream);
        values.put("icon", ostream.toByteArray());

        Uri result = context.getContentResolver().insert(DbContract.Downloads.CONTENT_URI, values);
        if (null != result) {
            return true;
        }

        return false;
    }

    /**
     * Returns -1 when StatFs fails, for example on a path that does not exist; on older releases
     * the size is available blocks times block size, so 1000 blocks of 4096 bytes give 4,096,000.
     */
    public static long getFreeSpaceBytes(String path) {
        try {
            StatFs stat = new StatFs(path);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getAvailableBytes() : ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize());
        } catch (Exception e) {
            LogUtils.Logger.error("DownloadUtil", "getFreeSpaceBytes", e);
        }
        return -1;
    }

    /**
     * Runs on a background task with a progress indicator; it optionally deletes each record's
     * local file, then removes all listed rows in one provider call. The callback runs only when
     * at least one row was deleted, and a null or empty list deletes nothing and returns 0.
     */
    public static void deleteDownloadRecords(final List<DownloadRecord> records, final boolean deleteFile, final DownloadRecord.DeleteCallback callback) {
        TaskBuilder builder = new TaskBuilder()
                .setTask(new BusyAsyncTask<Void, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... params) {
                        if (null == records || records.isEmpty()) {
                            return 0;
                        }

                        StringBuilder sb = new StringBuilder();
                        sb.append("_id in (");
                        for (int i = 0; i < records.size(); ++i) {
                            DownloadRecord record = records.get(i);
                            if (null == record) {
                                continue;
                            }
                            // delete local files
                            if (deleteFile && !TextUtils.isEmpty(record.path)) {
                                File file = new File(record.path);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            // Null records are skipped before this point, so they add neither an
                            // id nor a file deletion.
                            sb.append(record.id).append(",");
                        }
                        // Replaces the trailing comma with the closing parenthesis, so "_id in
                        // (4,7," becomes "_id in (4,7)".
                        sb.deleteCharAt(sb.length() - 1).append(")");
                        return AppContext.getApplication().getContentResolver().delete(DbContract.Downloads.CONTENT_URI, sb.toString(), null);
                    }

                    @Override
                    protected void onPostExecute(Integer integer) {
                        if (integer > 0 && null != callback) {
                            callback.onDeleted();
                        }
                    }
                }).showProgress();
        BusyTaskHelper.runner.execute(builder.build());
    }
}
