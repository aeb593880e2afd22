package com.qihoo.browser.homepage.frequent

import android.net.Uri
import com.qihoo.data.DataCenter
import com.qihoo.data.model.BookmarkRecord
import java.io.File

/** The home grid's sites and the icons they may carry: catalog icons ("res://grid<key>?t=X") or the user's own files ("file://...?t=X"). */
class FrequentIcons {
    object IconCatalog {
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

        /** The grid's sites in their order. */
        @JvmStatic
        fun loadSites(): List<BookmarkRecord> = DataCenter.getInstance().gridStore.loadAll()
    }
}
