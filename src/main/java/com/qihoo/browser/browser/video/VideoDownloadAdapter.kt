/*
 * Binds finished downloads to rows and keeps the selection as a flag on each DownloadInfo, so the
 * selection survives scrolling and is counted straight from the data list. Edit mode only decides
 * whether the toggles show, and leaving it clears every selection.
 */
package com.qihoo.browser.browser.video

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import com.qihoo.browser.browser.download.ui.DownloadInfo
import com.qihoo.browser.browser.download.ui.DownloadUtil
import com.qihoo.browser.util.BitmapSaver
import com.qihoo.lucifer.BaseQuickAdapter
import com.qihoo.lucifer.BaseViewHolder
import com.truefruit.browser.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The finished video downloads: title, size and date; in edit mode each row's toggle selects it. */
class VideoDownloadAdapter(data: ArrayList<DownloadInfo>) : BaseQuickAdapter<DownloadInfo, BaseViewHolder>(R.layout.qt, data) {
    private var editMode = false

    fun isEditMode(): Boolean = editMode

    fun setEditMode(edit: Boolean) {
        editMode = edit
        // Both branches redraw the list, since deselectAll ends with refresh.
        if (!edit) deselectAll() else refresh()
    }

    fun selectedCount(): Int = data.count { it.selected }

    /**
     * An empty list counts as not all selected, even though selectedCount and size are both 0.
     */
    fun isAllSelected(): Boolean = data.isNotEmpty() && selectedCount() == data.size

    fun selectAll() {
        data.forEach { it.selected = true }
        refresh()
    }

    fun deselectAll() {
        data.forEach { it.selected = false }
        refresh()
    }

    fun getSelectedItems(): List<DownloadInfo> = data.filter { it.selected }

    fun refresh() = notifyDataSetChanged()

    override fun convert(holder: BaseViewHolder, info: DownloadInfo) {
        holder.getView<TextView>(R.id.g9).text = info.title
        holder.getView<TextView>(R.id.yk).text = BitmapSaver.formatFileSize(info.fileSize) + " " +
                SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(info.lastModified))
        holder.getView<View>(R.id.yy).visibility = View.GONE
        DownloadUtil.loadFileIcon(holder.itemView.context, holder.getView<ImageView>(R.id.y8), info)
        val toggle = holder.getView<ToggleButton>(R.id.y7)
        // Rows are reused, so the old listener is removed before the checked state is set.
        // Otherwise the previous row's listener would write this row's state into another
        // DownloadInfo.
        toggle.setOnCheckedChangeListener(null)
        toggle.isChecked = info.selected
        toggle.visibility = if (editMode) View.VISIBLE else View.GONE
        toggle.setOnCheckedChangeListener { _, checked -> info.selected = checked }
        holder.addOnClickListener(R.id.list_item, R.id.y7, R.id.ye)
    }
}
