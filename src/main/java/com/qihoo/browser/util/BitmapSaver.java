/*
 * Static file helpers for the download screens: MIME guessing and matching by extension, moving
 * files while repointing their download records, name checks, folder listing, grouping image
 * folders into thumbnail cards, and writing bitmaps to disk. moveFiles and listDirectory run on a
 * new thread and report back through a main-thread Handler. Everything else, including the
 * recursive folder scan in loadThumbItems, runs on whatever thread calls it.
 */
package com.qihoo.browser.util;

import java.io.IOException;

import android.app.Activity;
import android.content.Context;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;

import com.qihoo.browser.AppContext;
import com.qihoo.browser.browser.download.DownloadDatabaseHelper;
import com.qihoo.browser.browser.download.DownloadProgressInfo;
import com.qihoo.browser.browser.download.ui.DownloadAdapter;
import com.qihoo.browser.browser.download.ui.DownloadThumbItem;
import com.qihoo.browser.settings.AppSettings;
import com.truefruit.browser.R;
import com.qihoo.browser.db.DbContract;
import com.qihoo.browser.filebrowser.FileEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** File helpers of the download screens: listing, moving, naming and sizes of files on storage. */
public class BitmapSaver {

    public interface DirectoryListCallback {
        void onListed(ArrayList<FileEntry> items, String listedPath);
    }

    public static String guessMimeType(String url) {
        if (url == null) return null;
        // Takes the text after the last dot, lowercased, as the extension, so "photo.JPG" looks up
        // "jpg". A name with no dot gives null.
        int dot = url.lastIndexOf('.');
        if (dot < 0) return null;
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(url.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    /** "image/*" matches every image type; a full type must be equal. */
    public static boolean matchesMimeType(String pattern, String mime) {
        if (pattern == null || mime == null) return false;
        if (pattern.endsWith("/*")) return mime.startsWith(pattern.substring(0, pattern.length() - 1));
        return pattern.equalsIgnoreCase(mime);
    }

    public static boolean fileExists(String dir, String name) {
        return new File(dir, name).exists();
    }

    /** Moves a file (renaming where possible, else copying) and points its records at the new place. */
    public static boolean moveFile(File from, File to) {
        // Creates the target folder first, so both the rename and the copy can write there.
        if (to.getParentFile() != null) to.getParentFile().mkdirs();
        // renameTo fails across file systems, for example between storage volumes. The bytes are
        // then copied and the source is deleted.
        boolean ok = from.renameTo(to);
        if (!ok) {
            try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                byte[] buf = new byte[16384];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                // From here on, ok reflects only the delete. A copy that succeeds but leaves the
                // source behind returns false, yet the records below still move to the new path.
                ok = from.delete();
            } catch (Exception e) {
                // A failed copy returns before the records are touched, so they keep the old path.
                return false;
            }
        }
        ContentValues values = new ContentValues();
        values.put("_data", to.getAbsolutePath());
        // Both the download table and the downloads provider are matched on the exact old absolute
        // path.
        DownloadDatabaseHelper.getInstance().getWritableDatabase().update(DownloadDatabaseHelper.TABLE, values,
                "_data=?", new String[]{from.getAbsolutePath()});
        ContentValues page = new ContentValues();
        page.put("local_path", to.getAbsolutePath());
        AppContext.getContext().getContentResolver().update(DbContract.Downloads.CONTENT_URI, page,
                "local_path=?", new String[]{from.getAbsolutePath()});
        return ok;
    }

    public static void moveFiles(Activity activity, ArrayList<String> files, String dir) {
        moveFiles(activity, files, dir, null);
    }

    /** Moves each file into dir off the main thread; the callback hears the end on the main thread. */
    public static void moveFiles(Activity activity, final ArrayList<String> files, final String dir,
                                 final DownloadAdapter.DownloadDialogCallback callback) {
        new Thread(() -> {
            for (String path : files) {
                File from = new File(path);
                File to = new File(dir, from.getName());
                // A file already in dir is skipped. The result of each move is ignored, and the
                // callback runs once after the whole batch.
                if (!from.getAbsolutePath().equals(to.getAbsolutePath())) moveFile(from, to);
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) callback.onConfirm();
            });
        }).start();
    }

    public static String formatFileSize(long bytes) {
        // Negative sizes show as 0. The text uses units formatted for the device's locale.
        return Formatter.formatFileSize(AppContext.getContext(), Math.max(0, bytes));
    }

    public static String formatSize(long bytes) {
        return formatFileSize(bytes);
    }

    public static void ensureDirectory(String path) {
        // Null or empty paths do nothing. Otherwise every missing folder along the path is
        // created.
        if (!TextUtils.isEmpty(path)) new File(path).mkdirs();
    }

    public static String getParentPath(String path) {
        String parent = new File(path).getParent();
        // A path with no parent, such as "name" or "/", is returned unchanged.
        return parent == null ? path : parent;
    }

    public static String getDisplayName(String path) {
        return new File(path).getName();
    }

    /** A storage root itself (or the file-system root). */
    public static boolean isRootDir(String path) {
        if (TextUtils.isEmpty(path) || "/".equals(path)) return true;
        // A slash is added before comparing, so a storage root matches only when its path is
        // stored with a trailing slash, for example "/storage/emulated/0/".
        String p = path.endsWith("/") ? path : path + "/";
        for (DownloadProgressInfo.DownloadProgressEntry e : DownloadProgressInfo.getStorageRoots()) {
            if (p.equals(e.path)) return true;
        }
        return false;
    }

    public static boolean containsPath(ArrayList<String> roots, String path) {
        if (roots == null || path == null) return false;
        for (String root : roots) if (path.startsWith(root)) return true;
        return false;
    }

    /** Drops the characters a folder or file name may not hold. */
    public static String sanitizeName(String name) {
        // Removes backslash, slash, colon, star, question mark, double quote, angle brackets and
        // pipe, then trims, so " a/b? " becomes "ab".
        return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|]", "").trim();
    }

    /** A name holding a character file names may not hold. */
    public static boolean isInvalidName(String name) {
        // Null counts as a valid name here.
        return name != null && name.matches(".*[\\\\/:*?\"<>|].*");
    }

    public static boolean createFolder(String parent, String name) {
        // parent and name are joined with no separator, so parent must end with "/". mkdirs
        // returns false when the folder already exists, so an existing folder reports false.
        File dir = new File(parent + name);
        return dir.mkdirs() && dir.isDirectory();
    }

    /** The folders (and, with showFile, the files) of path, folders first, by name; handed back on the main thread. */
    public static void listDirectory(ArrayList<DownloadProgressInfo.DownloadProgressEntry> roots, ArrayList<String> rootPaths,
                                     final boolean showFile, boolean hasSecondary, final String path,
                                     final DirectoryListCallback callback) {
        new Thread(() -> {
            final ArrayList<FileEntry> items = new ArrayList<>();
            // listFiles returns null for a missing or unreadable path, and the callback then
            // receives an empty list.
            File[] files = new File(path).listFiles();
            if (files != null) {
                // Folders sort before files, then by name ignoring case. Folder "b" comes first,
                // then files "A.txt" and "c.txt".
                Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                        : a.getName().compareToIgnoreCase(b.getName()));
                for (File f : files) {
                    // Hidden entries are always left out, and plain files are kept only when
                    // showFile is set.
                    if (f.isHidden() || (!showFile && !f.isDirectory())) continue;
                    items.add(new FileEntry(f.getName(), f.getAbsolutePath(), f.isDirectory() ? 1 : 0, null, f.isDirectory()));
                }
            }
            // Hands back the listed path together with the items, so the callback can tell which
            // listing it received.
            new Handler(Looper.getMainLooper()).post(() -> callback.onListed(items, path));
        }).start();
    }

    /** The images of one folder at least minBytes big, newest first. */
    public static List<String> listImages(String dir, String mime, long minBytes) {
        List<String> list = new ArrayList<>();
        if (dir == null) return list;
        File[] files = new File(dir).listFiles();
        if (files == null) return list;
        // Sorting newest first before filtering makes the first match the newest image, which
        // loadThumbItems uses as the card's cover.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File f : files) {
            // The type comes from the file name alone, so a file with no extension gives null and
            // never matches.
            if (f.isFile() && f.length() >= minBytes && matchesMimeType(mime, guessMimeType(f.getName()))) {
                list.add(f.getAbsolutePath());
            }
        }
        return list;
    }

    /**
     * One card per folder under the storage roots holding images of at least minBytes: the
     * download folder, a cache folder, the pictures folder and the root itself get their fixed
     * titles, other folders their names.
     */
    public static List<DownloadThumbItem> loadThumbItems(Context context, ArrayList<DownloadProgressInfo.DownloadProgressEntry> roots,
                                                         String mime, long minBytes) {
        List<DownloadThumbItem> list = new ArrayList<>();
        if (roots == null) return list;
        // Compared with each folder's absolute path to recognise the download folder.
        String download = new File(AppSettings.BrowserSettings.getDownloadPath()).getAbsolutePath();
        for (DownloadProgressInfo.DownloadProgressEntry root : roots) {
            File rootDir = new File(root.path);
            ArrayList<File> dirs = new ArrayList<>();
            // Gathers the root and its visible subfolders down to five levels below it.
            collectDirs(rootDir, dirs, 0);
            for (File dir : dirs) {
                List<String> images = listImages(dir.getAbsolutePath(), mime, minBytes);
                if (images.isEmpty()) continue;
                String path = dir.getAbsolutePath();
                String title;
                // The title checks run in this order. A download folder named cache still gets the
                // download title, and the root gets its own title only when none of the earlier
                // checks match.
                if (path.equals(download)) title = context.getString(R.string.xf);
                else if (dir.getName().equalsIgnoreCase("cache")) title = context.getString(R.string.alh);
                else if (dir.getName().equals(Environment.DIRECTORY_PICTURES)) title = context.getString(R.string.dy);
                else if (dir.equals(rootDir)) title = context.getString(R.string.a_6);
                else title = dir.getName();
                // Passes the newest matching image and the number of images that matched.
                list.add(new DownloadThumbItem(title, path, images.get(0), images.size()));
            }
        }
        return list;
    }

    private static void collectDirs(File dir, ArrayList<File> out, int depth) {
        out.add(dir);
        File[] children = dir.listFiles();
        // The folder is added before the depth check, so folders at depth 5 are listed but not
        // searched further. An unreadable folder gives null and the walk stops there.
        if (children == null || depth >= 5) return;
        for (File c : children) if (c.isDirectory() && !c.isHidden()) collectDirs(c, out, depth + 1);
    }

    /** What saveBitmap wrote: filePath, "" when the save failed. */
    public static class SaveResult {
        public final String filePath;
        public final String path;
        public final boolean success;

        SaveResult(String filePath) {
            // Success means the path is not empty.
            this(!filePath.isEmpty(), filePath);
        }

        SaveResult(boolean success, String path) {
            this.success = success;
            // On failure filePath is "" while path keeps the location that was attempted.
            this.filePath = success ? path : "";
            this.path = path;
        }
    }

    /** Saves the bitmap as JPEG (PNG when png) at path. */
    public static SaveResult saveBitmap(Context context, Bitmap bitmap, String path, boolean png) {
        File file = new File(path);
        // A folder path gets a new file named from the current time in milliseconds, such as
        // image_<millis>.jpg.
        if (file.isDirectory()) file = new File(file, "image_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // Quality 90 affects JPEG only, since PNG is lossless. success here depends only on no
            // IOException being thrown.
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            return new SaveResult(file.getAbsolutePath());
        } catch (java.io.IOException e) {
            return new SaveResult("");
        }
    }




    /** Saves the bitmap as JPEG named name in dir; a null dir is the app's files folder. */
    public static SaveResult saveBitmap(Context context, String dir, String name, Bitmap bitmap) {
        // name is used as given, so an existing file with that name in the folder is overwritten.
        File folder = dir == null ? context.getFilesDir() : new File(dir);
        return saveBitmap(context, bitmap, new File(folder, name).getAbsolutePath(), false);
    }

    /** Into dir, under a new time-stamped name (unique: a new name each time). */
    public static SaveResult save(Context context, Bitmap bitmap, String dir, boolean unique) {
        File folder = new File(dir);
        folder.mkdirs();
        // Always writes PNG at full quality, under a new share_<millis>.png name in dir.
        File file = new File(folder, "share_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Here success is compress's own result, and path is kept even when the save fails.
            return new SaveResult(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out), file.getAbsolutePath());
        } catch (Exception e) {
            return new SaveResult(false, file.getAbsolutePath());
        }
    }
}
