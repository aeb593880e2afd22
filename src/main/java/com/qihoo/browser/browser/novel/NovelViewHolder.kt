/*
 * Shows one bookshelf novel as a list item. bind fills in the title, author line, selection box
 * and cover from a NovelRecord, and keeps that record for the click handler. When the selection
 * box is visible, a tap on the cover flips the record's checked flag and reports it through
 * listener. Otherwise the tap opens the novel's URL in BrowserActivity. Night mode picks darker
 * drawables, tints the cover gray and dims the newest-chapter text. Opening a novel also logs a
 * click event and, when the newest-chapter view carries a tag, asks NovelManager to fetch the
 * newest chapter.
 */
package com.qihoo.browser.browser.novel

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.Browser
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.qihoo.browser.AppContext
import com.qihoo.browser.BrowserActivity
import com.qihoo.browser.browser.readmode.ReadModeManager
import com.qihoo.browser.dotting.DottingUtil
import com.qihoo.browser.theme.ThemeModeManager
import com.qihoo.browser.util.ToastHelper
import com.qihoo.common.util.DisplayUtils
import com.qihoo.db.entity.NovelRecord
import com.qihoo.lucifer.BaseViewHolder
import com.truefruit.browser.R

/**
 * Desc: 小说View Holder
 */
class NovelViewHolder(private val rootView: View,
                      private val listener: (Int, Boolean) -> Unit) : BaseViewHolder(rootView) {

    private val context: Context = rootView.context
    private val coverImage: ImageView = rootView.findViewById(R.id.novel_item_img)
    private val coverTitle: TextView = rootView.findViewById(R.id.novel_cover_title)
    private val titleView: TextView = rootView.findViewById(R.id.novel_item_title)
    private val newestView: TextView = rootView.findViewById(R.id.novel_newest)
    private val subtitleView: TextView = rootView.findViewById(R.id.novel_item_subtitle)
    /**
     * The checkbox is nullable, so every use goes through a null-safe call.
     */
    private var checkBox: ToggleButton? = rootView.findViewById(R.id.novel_item_checkbox)
    /**
     * Set by bind. Until then the cover click does nothing.
     */
    private var data: NovelRecord? = null

    /**
     * The checkbox drawable and text alpha are chosen once per holder. bind re-checks night mode
     * for the background and the cover tint.
     */
    init {
        if(ThemeModeManager.getInstance().isNightMode()) {
            checkBox?.setButtonDrawable(R.drawable.novel_checkbox_button_night)
            newestView.alpha = 0.5f
        } else {
            checkBox?.setButtonDrawable(R.drawable.novel_checkbox_button)
            newestView.alpha = 1f
        }
        coverImage.setOnClickListener {
            if (data != null) {
                // In edit mode a tap toggles the selection, otherwise it opens the novel
                if (checkBox?.visibility == View.VISIBLE) {
                    // The record's flag and the box flip together so they stay in step. listener
                    // then receives 0 and the new checked state.
                    data!!.setChecked(!data!!.isChecked())
                    checkBox?.toggle()
                    listener.invoke(0, data!!.isChecked())
                } else {
                    openLink(data!!.getUrl())
                }
            }
        }
    }

    /**
     * Must run before a tap can act, because it stores data. Example: with an empty title and URL
     * u, u is shown both as the title and on the text cover.
     */
    fun bind(showCheckBox: Boolean, data: NovelRecord) {
        this.data = data
        val title = if (TextUtils.isEmpty(data.getTitle())) data.getUrl() else data.getTitle()
        titleView.text = title

        if (!TextUtils.isEmpty(data.getAuthor())) {
            // The author line is a string resource prefix plus the author. An empty author clears
            // the text so a reused holder does not keep an old value.
            subtitleView.text = context.resources.getString(R.string.novel_subtitle_prefix) + data.getAuthor()
        } else {
            subtitleView.text = ""
        }

        checkBox?.visibility = if (showCheckBox) View.VISIBLE else View.GONE
        // Taps on the box itself do nothing. Selection changes only through the cover tap.
        checkBox?.isClickable = false
        // Restores the stored flag, so selections survive rebinding.
        checkBox?.isChecked = data.isChecked()

        val isNightTheme = ThemeModeManager.getInstance().isNightMode()
        if (isNightTheme) {
            checkBox?.setBackgroundResource(R.drawable.novel_checkbox_bg_night)
            // The cover tint is set in night mode and cleared otherwise, so a reused holder never
            // keeps the wrong one.
            coverImage.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY)
            coverTitle.setTextColor(context.resources.getColor(R.color.novel_cover_title_night))
        } else {
            checkBox?.setBackgroundResource(R.drawable.novel_checkbox_bg)
            coverImage.clearColorFilter()
            coverTitle.setTextColor(context.resources.getColor(R.color.novel_cover_title))
        }

        // The text cover stays visible until the cover image has loaded
        coverTitle.visibility = View.VISIBLE
        coverTitle.text = title
        val cover = data.getIconUrl()
        // With no cover URL, the default drawable is shown and the text cover stays as the only
        // title.
        if (!TextUtils.isEmpty(cover)) {
            // Loads the cover with 4dp rounded corners and a theme-matched placeholder.
            Glide.with(coverImage.context)
                .load(cover)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(DisplayUtils.dp2px(context, 4f)))
                    .placeholder(if (isNightTheme) R.drawable.novel_cover_default_night else R.drawable.novel_cover_default))
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(resource: Drawable?, model: Any?,
                                                 target: Target<Drawable>?, dataSource: DataSource?,
                                                 isFirstResource: Boolean): Boolean {
                        // The text cover is hidden only once an image is ready.
                        coverTitle.visibility = View.GONE
                        coverTitle.text = ""
                        // Returning false lets Glide still put the image into coverImage.
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?,
                                              target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        // On failure the text cover stays visible. Returning false leaves Glide's
                        // normal failure handling in place.
                        return false
                    }
                })
                .into(coverImage)
        } else {
            if (isNightTheme) coverImage.setImageResource(R.drawable.novel_cover_default_night) else coverImage.setImageResource(R.drawable.novel_cover_default)
        }
    }

    private fun openLink(linkUrl: String?) {
        // A null or empty URL shows an error toast and opens nothing, including the chapter fetch
        // below.
        if (linkUrl.isNullOrEmpty()) {
            ToastHelper.getInstance().show(context, "跳转链接错误，不能打开")
            return
        }
        try {
            val i = Intent(context, BrowserActivity::class.java)
            i.action = "com.qihoo.browser.action.SHORTCUT2"
            i.putExtra(Browser.EXTRA_APPLICATION_ID, AppContext.getApplication()?.packageName)
            i.putExtra("create_new_tab", false)
            i.putExtra("internal_source", "internal_source_other")
            i.data = Uri.parse(linkUrl)
            // The URL is also handed to ReadModeManager before the activity starts.
            ReadModeManager.setPendingUrl(linkUrl)
            context.startActivity(i)

            val maps = HashMap<String, String>()
            maps["curpage"] = "bookshelf"
            maps["prepage"] = "Homepage"
            // If no record is bound, the event is logged with an empty novel name.
            maps["novelname"] = data?.getTitle() ?: ""
            DottingUtil.onEvent("bookshelf", "Bookshelf_click", null, maps)

        } catch (e: Exception) {
            // Any exception while starting the activity or logging is only printed.
            e.printStackTrace()
        }

        // Runs after the try even if opening failed. The tag's string form is passed along with
        // the title.
        if (newestView.tag != null) {
            NovelManager.instance.fetchNewestChapter(data?.getTitle(), newestView.tag.toString())
        }
    }

    /**
     * Shows the box without rebinding and without changing any record's checked flag.
     */
    fun showCheckBox() {
        checkBox?.visibility = View.VISIBLE
    }

}
