package com.qihoo.browser.homepage.frequent;

import android.content.Context;
import android.content.SharedPreferences;

import com.doria.request.DoriaRequest;
import com.qihoo.browser.AppContext;
import com.qihoo.browser.browser.BookmarkItem;
import com.truefruit.browser.R;

import java.util.HashSet;
import java.util.Set;

/** The home grid's sites (their URLs, kept in the "home_grid" preferences) and adding a bookmark to it. */
public class FrequentIcons {

    /** What an add gave: Status.ADDED itself when the site went onto the grid, else a result with its message. */
    public static class FrequentAddResult {
        public final String message;

        public FrequentAddResult(String message) {
            this.message = message;
        }

        public static class Status {
            public static final FrequentAddResult ADDED =
                    new FrequentAddResult(AppContext.getContext().getString(R.string.grid_site_added));
        }
    }

    static SharedPreferences grid(Context context) {
        return context.getApplicationContext().getSharedPreferences("home_grid", Context.MODE_PRIVATE);
    }

    static boolean contains(Context context, String url) {
        return url != null && grid(context).getStringSet("urls", new HashSet<String>()).contains(url);
    }

    public static class IconCatalog {
        /** A request that puts its bookmark onto the grid. */
        public static DoriaRequest<BookmarkItem, FrequentAddResult> load(final Context context) {
            final Context app = context.getApplicationContext();
            return new DoriaRequest<>((emitter, item) -> {
                if (contains(app, item.url)) return new FrequentAddResult(app.getString(R.string.grid_site_exists));
                Set<String> urls = new HashSet<>(grid(app).getStringSet("urls", new HashSet<String>()));
                urls.add(item.url);
                grid(app).edit().putStringSet("urls", urls).apply();
                return FrequentAddResult.Status.ADDED;
            });
        }
    }
}
