/*
 * Writes the bookmark tree into an HTML bookmark file and reads such a file back line by line,
 * each job on its own new thread. Export walks the store depth first from the root id 0. Import
 * tests each line against the folder, link and list-end patterns and keeps a stack of folder ids,
 * so each entry lands in the folder opened most recently. Titles and urls are HTML-encoded on the
 * way out and decoded on the way in.
 */
package com.qihoo.browser.browser.favhis;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.qihoo.browser.AppContext;
import com.qihoo.browser.browser.BookmarkItem;
import com.qihoo.browser.db.FavoritesDb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Export of all bookmarks to a bookmark file (the browsers' HTML format) and import of one; callbacks come off the UI thread. */
public class BookmarkTransfer {
    public static final String FILE_SUFFIX = ".html";
    private static final String HEADER = "<!DOCTYPE NETSCAPE-Bookmark-file-1>";
    private static final Pattern FOLDER = Pattern.compile("<DT><H3[^>]*>(.*?)</H3>", Pattern.CASE_INSENSITIVE);
    private static final Pattern LINK = Pattern.compile("<DT><A\\s+HREF=\"([^\"]*)\"[^>]*>(.*?)</A>", Pattern.CASE_INSENSITIVE);
    private static final Pattern END = Pattern.compile("</DL>", Pattern.CASE_INSENSITIVE);

    public interface Callback {
        void onSuccess();
        void onFailure();
        void onInvalidFormat();
    }

    public static String generateFileName() {
        // The name carries the local time to the second and has no suffix; FILE_SUFFIX is kept
        // separate.
        return "bookmarks_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    public static void exportTo(final String path, final Callback callback) {
        new Thread(() -> {
            try {
                File file = new File(path);
                if (file.getParentFile() != null) file.getParentFile().mkdirs();
                try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                    out.write(HEADER + "\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n<TITLE>Bookmarks</TITLE>\n<H1>Bookmarks</H1>\n<DL><p>\n");
                    writeFolder(out, 0, "    ");
                    out.write("</DL><p>\n");
                }
                // This is reached only after the writer has closed, so success means the whole
                // tree was written.
                callback.onSuccess();
            } catch (Exception e) {
                callback.onFailure();
            }
        }).start();
    }

    /**
     * Recursive: each folder opens a nested list one step deeper, four spaces per level.
     */
    private static void writeFolder(Writer out, int parentId, String indent) throws Exception {
        List<BookmarkItem> items = FavoritesDb.queryByParent(AppContext.get(), parentId, "");
        for (BookmarkItem item : items) {
            // Type 1 is a folder and type 0 a link; items of any other type are left out.
            if (item.type == 1) {
                // Encoding keeps characters such as < and " in titles from breaking the one-line
                // patterns that the importer matches.
                out.write(indent + "<DT><H3>" + TextUtils.htmlEncode(item.title == null ? "" : item.title) + "</H3>\n" + indent + "<DL><p>\n");
                writeFolder(out, item.id, indent + "    ");
                out.write(indent + "</DL><p>\n");
            } else if (item.type == 0) {
                out.write(indent + "<DT><A HREF=\"" + TextUtils.htmlEncode(item.url == null ? "" : item.url) + "\">"
                        + TextUtils.htmlEncode(item.title == null ? "" : item.title) + "</A>\n");
            }
        }
    }

    public static void importFrom(final Context context, final String path, final Callback callback) {
        new Thread(() -> {
            List<String> lines;
            try {
                lines = Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                callback.onFailure();
                return;
            }
            // An empty file, or one whose first line (trimmed, any case) is not the header, is
            // rejected as invalid before anything is stored.
            if (lines.isEmpty() || !lines.get(0).trim().equalsIgnoreCase(HEADER)) {
                callback.onInvalidFormat();
                return;
            }
            try {
                Deque<Integer> folders = new ArrayDeque<>();
                folders.push(0);
                for (String line : lines) {
                    Matcher m;
                    // The patterns are tried in order, and only the first one that matches a line
                    // counts.
                    if ((m = FOLDER.matcher(line)).find()) {
                        String title = Html.fromHtml(m.group(1)).toString();
                        // A negative id means no folder with this title exists under the current
                        // parent. An existing folder is reused, so an import merges folders
                        // instead of duplicating them.
                        int id = FavoritesDb.findFolderId(context, title, folders.peek());
                        if (id < 0) {
                            BookmarkItem folder = new BookmarkItem.Builder().title(title).parentId(folders.peek()).type(1).build();
                            id = (int) FavoritesDb.insert(context, folder);
                        }
                        // The folder stays current until its closing list tag, so the links on the
                        // following lines go into it.
                        folders.push(id);
                    } else if ((m = LINK.matcher(line)).find()) {
                        BookmarkItem item = new BookmarkItem(0, Html.fromHtml(m.group(2)).toString(), Html.fromHtml(m.group(1)).toString(), 0);
                        item.parentId = folders.peek();
                        FavoritesDb.addFavorite(context, item);
                    } else if (END.matcher(line).find()) {
                        // The size check keeps the root on the stack when the file's outer list
                        // closes. Opening folder N gives the stack 0, N; its </DL> pops back to 0,
                        // and the final </DL> leaves 0.
                        if (folders.size() > 1) folders.pop();
                    }
                }
                callback.onSuccess();
            } catch (Exception e) {
                callback.onFailure();
            }
        }).start();
    }
}
