/*
 * Shows a dialog where the user picks an icon from a horizontal list and edits a one-character
 * title. On confirm, it passes a uri string to the registered listener. The list shows the catalog
 * icons, preceded by one extra row for a custom image file whenever customIconPath is set.
 * selectedIndex is an adapter position shared by the adapter, the click handler and buildIconUri.
 * So catalog indices are shifted by one whenever a custom row exists. applyIconAndTitle and
 * showLogoIcon set that state from an existing icon uri.
 */
package com.qihoo.browser.homepage.frequent

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.qihoo.browser.browser.favhis.EditTextWithDeleteButton
import com.qihoo.browser.browser.usercenter.view.AvatarPicker
import com.qihoo.browser.dialog.CustomDialog
import com.qihoo.browser.theme.models.ThemeModel
import com.qihoo.browser.util.DrawableUtils
import com.qihoo.common.ui.view.EditTextStyler
import com.truefruit.browser.R

import java.io.File

class SelectIconDialog(context: Context) : CustomDialog(context) {


    private var iconListener: OnIconSelectedListener? = null
    private var customIconPath: String? = null
    /**
     * Key order serves as the catalog index, through indexOf and elementAt. Values are drawable
     * resource ids.
     */
    private val icons = FrequentIcons.IconCatalog.getIconMap()
    /**
     * Adapter position of the highlighted row, or -1 when nothing is selected.
     */
    private var selectedIndex = -1
    private val addIconView: ImageView
    private val titleEdit: EditTextWithDeleteButton
    private val titleView: TextView
    private val iconList: RecyclerView
    private val adapter = IconAdapter()

    init {
        setTitle(R.string.aa1)
        resetVerticalMargin(0, 0)
        val view = LayoutInflater.from(mContext).inflate(R.layout.db, null).also {
            addContentView(it)
        }
        addIconView = view.findViewById(R.id.wo)
        addIconView.setOnClickListener {
            AvatarPicker(mContext).show()
        }

        titleEdit = view.findViewById(R.id.wm)
        titleEdit.setLabelVisibility(View.VISIBLE)
        titleEdit.setLabelIcon(R.drawable.aza)
        // LengthFilter(1) restricts the title to a single character.
        titleEdit.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(1))
        titleEdit.editText.imeOptions = EditorInfo.IME_ACTION_DONE


        titleView = view.findViewById(R.id.wn)
        iconList = view.findViewById(R.id.wp)

        iconList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        iconList.adapter = adapter
        findViewById<TextView>(R.id.hq ).setTextSize(16f)
        findViewById<TextView>(R.id.tk).setTextSize(16f)
        setPositiveButton(context.getString(R.string.a3y), intArrayOf(resources.getColor(R.color.iu)
                , resources.getColor(R.color.iq)), intArrayOf(R.drawable.pm, R.drawable.pl)
        ) { dialog, which ->
            if (selectedIndex >= 0) {
                // The listener is called only when a row is selected. The dialog is dismissed
                // either way.
                iconListener?.onIconSelected(buildIconUri())
            }
            dismiss()
        }
        setNegativeButton(R.string.dz)
    }

    fun setOnSelectIconListener(listener: OnIconSelectedListener) {
        this.iconListener = listener
    }

    /**
     * A resource uri selects the position of its path among the catalog keys, or 0 if the path is
     * not found. A file uri stores its path and selects row 0, the custom row. Any other value
     * clears the selection. A null or empty title leaves the edit text unchanged.
     */
    fun applyIconAndTitle(iconPath: String?, title: String?) {
        if (FrequentIcons.IconCatalog.isResourceIcon(iconPath)) {
            val uri = Uri.parse(iconPath)
            val pathName = uri.path
            // For example, with keys [a, b, c] and path b, the result is 1. An unknown path gives
            // 0.
            selectedIndex = icons.keys.indexOf(pathName).let {
                if (it < 0) {
                    0
                } else {
                    it
                }
            }
        } else if (FrequentIcons.IconCatalog.isFileIcon(iconPath)) {
            val uri = Uri.parse(iconPath)
            customIconPath = uri.path
            selectedIndex = 0
        } else {
            selectedIndex = -1
        }
        if (!TextUtils.isEmpty(title)) {
            titleEdit.setText(title)
        }
    }

    /**
     * Only file uris are handled, and others are ignored. The whole list is refreshed because
     * setting the path adds the custom row and shifts every other row by one.
     */
    fun showLogoIcon(logoUri: String) {
        if (FrequentIcons.IconCatalog.isFileIcon(logoUri)) {
            val uri = Uri.parse(logoUri)
            customIconPath = uri.path
            selectedIndex = 0
            adapter.notifyDataSetChanged()
            iconList.scrollToPosition(0)
        }
    }

    /**
     * Builds the uri of the selected icon (file uri or res://grid...), with the title as "t" parameter.
     */
    private fun buildIconUri(): String {
        val sb = StringBuilder()
        val hasCustom = hasCustomPath()
        // Produces the file uri, followed by "?t=" and the encoded title when a title is present.
        if (hasCustom && selectedIndex == 0) {
            sb.append(Uri.fromFile(File(customIconPath)))
            val title = titleEdit.text.toString()
            if (!TextUtils.isEmpty(title)) {
                sb.append("?t=").append(Uri.encode(title))
            }
        } else {
            // The custom row is subtracted out. For example, with a custom row and selectedIndex
            // 3, catalog index 2 is used.
            val realIndex = if (hasCustom) {
                (selectedIndex - 1).coerceAtLeast(0)
            } else {
                selectedIndex
            }
            sb.append("res")
                .append("://")
                .append("grid")
                .append(icons.keys.elementAt(realIndex))
            val title = titleEdit.text.toString()
            if (!TextUtils.isEmpty(title)) {
                sb.append("?t=").append(Uri.encode(title))
            }
        }
        return sb.toString()
    }

    private fun hasCustomPath(): Boolean {
        return !TextUtils.isEmpty(customIconPath)
    }

    /**
     * Colours are chosen from isNightMode rather than read from curModel. This covers the
     * backgrounds, the title, the edit text, hint, highlight and cursor tint, and the add-icon
     * image.
     */
    override fun onThemeChanged(curModel: ThemeModel) {
        super.onThemeChanged(curModel)
        addIconView.background = DrawableUtils.createRoundDrawable(mContext, if (isNightMode) R.color.i4 else R.color.i3, 22f)
        titleView.setTextColor(Color.parseColor(if (isNightMode) "#164379" else "#2D85F0"))
        val bgColor = if (isNightMode) R.color.i4 else R.color.i3
        titleEdit.background = DrawableUtils.createRoundDrawable(context, bgColor, 12f)
        titleEdit.applyTheme(curModel)
        addIconView.setImageResource(if (isNightMode) R.drawable.az8 else R.drawable.az7)

        val editText = titleEdit.editText
        editText.setTextColor(if (isNightMode) editText.resources.getColor(R.color.ja) else editText.resources.getColor(R.color.j_))
        editText.setHintTextColor(if (isNightMode) editText.resources.getColor(R.color.jr) else editText.resources.getColor(R.color.jq))
        editText.highlightColor = if (isNightMode) editText.resources.getColor(R.color.iu) else editText.resources.getColor(R.color.iq)
        editText.setForegroundColor(isNightMode)
        EditTextStyler.applyTintColor(titleEdit.editText, if (isNightMode) resources.getColor(R.color.iu) else resources.getColor(R.color.iq))
    }

    inner class IconAdapter : RecyclerView.Adapter<IconViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.ft, parent, false)
            return IconViewHolder(view)
        }

        override fun onBindViewHolder(holder: IconViewHolder, position: Int) {
            if (holder.itemViewType == NORMAL_ICON) {
                // Uses the same minus-one shift as buildIconUri, so a bound row and the uri built
                // for it refer to the same catalog key.
                val index = if (hasCustomPath()) (position - 1).coerceAtLeast(0) else position
                val icon = icons.values.elementAt(index)
                holder.getIconView().setImageResource(icon)
            } else {
                // The custom row loads the image file from customIconPath and crops it to a
                // circle.
                Glide.with(context)
                    .load(customIconPath)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(holder.getIconView())
            }
            // The selected row gets a foreground overlay, with a separate drawable in night mode.
            // Every row is dimmed to half alpha in night mode.
            if (selectedIndex == position) {
                if (isNightMode) {
                    holder.getIconView().alpha = .5f
                    (holder.itemView as FrameLayout).foreground = ContextCompat.getDrawable(mContext, R.drawable.po)
                } else {
                    holder.getIconView().alpha = 1f
                    (holder.itemView as FrameLayout).foreground = ContextCompat.getDrawable(mContext, R.drawable.pn)
                }
            } else {
                if (isNightMode) {
                    holder.getIconView().alpha = .5f
                } else {
                    holder.getIconView().alpha = 1f
                }
                (holder.itemView as FrameLayout).foreground = null
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Only position 0 can be the custom row, and only while a custom path exists.
            return if (position == 0 && hasCustomPath()) CUSTOM_ICON else NORMAL_ICON
        }

        override fun getItemCount(): Int {
            // The custom row adds one to the catalog size.
            return if (hasCustomPath()) icons.size + 1 else icons.size
        }

    }

    inner class IconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val icon: ImageView

        init {
            icon = itemView.findViewById(R.id.a4y)
            itemView.setOnClickListener {
                val position = adapterPosition
                // Clicks are ignored while the holder has no adapter position.
                if (position != RecyclerView.NO_POSITION) {
                    // The previous position, possibly -1, is kept so it is passed to notifyItemChanged
                    // along with the new one.
                    val oldIndex = selectedIndex
                    selectedIndex = position
                    adapter.notifyItemChanged(oldIndex)
                    adapter.notifyItemChanged(selectedIndex)
                }
            }
        }

        fun getIconView(): ImageView {
            return icon
        }
    }

    companion object {
        /**
         * View types returned by getItemViewType.
         */
        private const val NORMAL_ICON = 1
        private const val CUSTOM_ICON = 2
    }

    interface OnIconSelectedListener {
        fun onIconSelected(iconUri: String)
    }


}
