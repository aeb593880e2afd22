package com.qihoo.browser.homepage.frequent

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.doria.flow.Flow
import com.doria.request.DoriaRequest
import com.qihoo.browser.AppContext
import com.qihoo.browser.browser.BookmarkItem
import com.qihoo.data.model.BookmarkRecordDao
import com.truefruit.browser.R
import com.qihoo.data.DataCenter
import com.qihoo.data.model.BookmarkRecord
import java.io.File

/** The home grid's sites and the icons they may carry: catalog icons ("res://grid<key>?t=X") or the user's own files ("file://...?t=X"). */
class FrequentIcons {
    /** What adding a site gave: Status.SUCCESS itself when the site went onto the grid, else a result with its message. */
    class FrequentAddResult(@JvmField val message: String) {
        /**
         * SUCCESS is one shared object, so callers can detect success by identity. ADDED is the
         * same object.
         */
        object Status {
            @JvmField
            val SUCCESS = FrequentAddResult(AppContext.getContext().getString(R.string.qr_added))
            @JvmField
            val ADDED = SUCCESS
        }
    }

    object IconCatalog {
        /**
         * A linked map keeps the catalog icons in the order they are listed here.
         */
        private val iconMap = linkedMapOf(
                "/search" to android.R.drawable.ic_menu_search,
                "/compass" to android.R.drawable.ic_menu_compass,
                "/gallery" to android.R.drawable.ic_menu_gallery,
                "/camera" to android.R.drawable.ic_menu_camera,
                "/call" to android.R.drawable.ic_menu_call,
                "/agenda" to android.R.drawable.ic_menu_agenda,
                "/map" to android.R.drawable.ic_menu_mapmode,
                "/send" to android.R.drawable.ic_menu_send)

        @JvmStatic
        fun getIconMap(): LinkedHashMap<String, Int> = iconMap

        @JvmStatic
        fun isResourceIcon(icon: String?): Boolean = icon != null && icon.startsWith("res://grid")

        @JvmStatic
        fun isFileIcon(icon: String?): Boolean = icon != null && icon.startsWith("file://")

        @JvmStatic
        fun getIconTitle(icon: String?): String? = if (icon == null) null else Uri.parse(icon).getQueryParameter("t")

        @JvmStatic
        fun getIconRes(icon: String?): Int = if (icon == null) 0 else iconMap[Uri.parse(icon).path] ?: 0

        /** The icon's file, for Glide; null when the icon is not a file. */
        @JvmStatic
        fun getIconPath(icon: String?): Any? = if (isFileIcon(icon)) Uri.parse(icon).path?.let { File(it) } else null

        /** Shows a grid site's icon in view: a catalog icon, else its file or address through Glide; the site placeholder without one. */
        @JvmStatic
        fun showIcon(view: ImageView, icon: String?) {
            // Cancels any earlier Glide load into this view first, so a slow load for a recycled
            // view cannot overwrite the new icon.
            Glide.with(view).clear(view)
            // A catalog icon whose key is unknown also falls back to the placeholder.
            if (isResourceIcon(icon) || icon.isNullOrEmpty()) view.setImageResource(getIconRes(icon).takeIf { it != 0 } ?: R.drawable.a88)
            else Glide.with(view).load(getIconPath(icon) ?: icon).apply(RequestOptions.bitmapTransform(CircleCrop())).into(view)
        }

        /** Adds the site to the grid unless its address is there already. */
        @JvmStatic
        fun addSiteTask(context: Context): Flow<BookmarkItem, FrequentAddResult> {
            // Only the application context is kept, so a pending task does not hold on to the
            // calling activity.
            val app = context.applicationContext
            return Flow { _, item: BookmarkItem -> addSite(app, item) }
        }

        /** The same add, as the request the bookmarks list chains. */
        @JvmStatic
        fun load(context: Context): DoriaRequest<BookmarkItem, FrequentAddResult> {
            val app = context.applicationContext
            return DoriaRequest { _, item: BookmarkItem -> addSite(app, item) }
        }

        private fun addSite(app: Context, item: BookmarkItem): FrequentAddResult {
            val store = DataCenter.getInstance().gridStore
            // Sites are matched by exact address, and a duplicate gets the exists message instead
            // of a second row.
            if (hasSite(item.url)) return FrequentAddResult(app.getString(R.string.qr_exists))
            val record = BookmarkRecord()
            record.title = item.title
            record.url = item.url
            record.logo = item.logo
            // The new site takes the current count as its position, so it goes last: with five
            // sites stored it gets position 5.
            record.position = store.loadAll().size
            store.insert(record)
            return FrequentAddResult.Status.SUCCESS
        }

        @JvmStatic
        fun hasSite(url: String?): Boolean = DataCenter.getInstance().gridStore.queryBuilder()
                .where(BookmarkRecordDao.Properties.Url.eq(url)).limit(1).build().list().isNotEmpty()

        /** Whether a site with this address is on the grid. */
        @JvmStatic
        fun checkUrlExistsTask(): Flow<String, Boolean> = Flow { _, url: String -> hasSite(url) }

        /** Hands an edited site on to be stored; a changed address drops the icon fetched for the old one. */
        @JvmStatic
        fun syncTask(urlChanged: Boolean): Flow<BookmarkRecord?, BookmarkRecord?> = Flow { _, record: BookmarkRecord? ->
            if (record != null && urlChanged && !isResourceIcon(record.logo) && !isFileIcon(record.logo)) record.logo = null
            record
        }

        /** The grid's sites in their order. */
        @JvmStatic
        fun loadSites(): List<BookmarkRecord> = DataCenter.getInstance().gridStore.loadAll()
    }
}
