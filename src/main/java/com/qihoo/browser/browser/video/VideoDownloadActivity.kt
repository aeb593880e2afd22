/*
 * Shows the user's finished video downloads in a list, with sharing, opening, renaming,
 * converting, deleting and a multi-select edit mode. onCreate builds the list and adapter over the
 * shared downloadList, then calls loadVideoList, which reads the download database on a background
 * task and hands the filtered rows to showResult on the UI side. Clicks and long presses either
 * act on a single item or, in edit mode, track selections in checkedItemMap, which survives
 * reloads and is cleared only by exitEditMode. A storage listener registered with DownloadMonitor
 * updates the progress bar and size text, and onDestroy detaches it along with the converter
 * callback.
 */
package com.qihoo.browser.browser.video

import android.app.DownloadManager
import android.graphics.Point
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.LongSparseArray
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ToggleButton
import com.doria.busy.BusyAsyncTask
import com.doria.busy.BusyTask
import com.doria.busy.BusyTaskHelper
import com.doria.lifecycle.ExecutorBuilder
import com.qihoo.browser.ViewIds
import com.qihoo.browser.activity.ActivityBase
import com.qihoo.browser.browser.download.DownloadDatabaseHelper
import com.qihoo.browser.browser.download.DownloadMonitor
import com.qihoo.browser.browser.download.DownloadProgressInfo
import com.qihoo.browser.browser.download.FormatUtils
import com.qihoo.browser.browser.download.ui.DownloadAdapter
import com.qihoo.browser.browser.download.ui.DownloadInfo
import com.qihoo.browser.browser.download.ui.DownloadLayoutManager
import com.qihoo.browser.browser.download.ui.DownloadScrollChecker
import com.qihoo.browser.browser.download.ui.DownloadUtil
import com.qihoo.browser.browser.ffmpeg.FFmpegConverter
import com.qihoo.browser.browser.share.FileShareHelper
import com.qihoo.browser.coffer.DividerItemDecoration
import com.qihoo.browser.coffer.EmptyAnimView
import com.qihoo.browser.dialog.ActionListener
import com.qihoo.browser.dialog.DialogUtil
import com.qihoo.browser.dialog.EditTitleDialog
import com.qihoo.browser.dialog.OptionPopup
import com.qihoo.browser.dialog.SlideBaseDialog
import com.qihoo.browser.dotting.DottingUtil
import com.qihoo.browser.theme.ThemeModeManager
import com.qihoo.browser.theme.models.ThemeModel
import com.qihoo.browser.util.BitmapSaver
import com.qihoo.common.util.DisplayUtils
import com.qihoo.common.base.LogUtils
import com.qihoo.lucifer.BaseQuickAdapter
import com.qihoo.lucifer.BaseViewHolder
import com.truefruit.browser.R
import reform.util.ScreenUtils
import reform.util.WindowStyleUtils
import java.io.File
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * 已下载视频列表页面
 */
class VideoDownloadActivity : ActivityBase(), View.OnClickListener {

    /**
     * Selected items keyed by download id; filled by taps in edit mode, used by loadDownloads to
     * re-mark rows as selected after a reload, and emptied by exitEditMode.
     */
    private val checkedItemMap = LongSparseArray<DownloadInfo>()
    /**
     * Last ACTION_DOWN position inside the list, captured by the item touch listener in onCreate;
     * the long-press popup falls back to its y when the item's window position reads 0.
     */
    private var touchPoint: Point = Point()

    private var titleView: TextView? = null
    /**
     * Created in onCreate; most methods reach it through ?. and treat a null adapter as "nothing
     * to do".
     */
    private var adapter: VideoDownloadAdapter? = null
    /**
     * The same list instance is handed to the adapter, so showResult and the delete callbacks
     * mutate it in place and then rely on the adapter showing the new contents.
     */
    private var downloadList = ArrayList<DownloadInfo>()
    /**
     * Set only in onDestroy; the storage listener checks it so late callbacks do not touch views
     * of a closed page.
     */
    private var isDestroyed = false
    /**
     * Kept so onDestroy can unregister the exact listener that updateStorageInfo added.
     */
    private var storageListener: DownloadMonitor.DataListener? = null

    /**
     * Builds a context popup for one item; it returns false, so the press is not consumed, when
     * edit mode is on, the adapter is null, the position is past the end of the data, or the row
     * is not a DownloadInfo.
     */
    private val itemLongClickListener = object : BaseQuickAdapter.OnItemLongClickListener {
        override fun onItemLongClick(baseQuickAdapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int): Boolean {
            val adapter = adapter ?: return false
            if (adapter.isEditMode()) {
                return false
            }
            if (position >= baseQuickAdapter.data.size) {
                return false
            }
            val location = IntArray(2)
            view.getLocationInWindow(location)

            val optionPopup = OptionPopup(this@VideoDownloadActivity)
            val item = baseQuickAdapter.data[position] as? DownloadInfo ?: return false
            // The rename option is offered only when canRename passes; the conversion option needs
            // a hidden, successful item whose local URI ends in .m3u8; the last two options are
            // added for every item.
            if (canRename(item)) {
                optionPopup.addItem(R.string.ld, 10005)

            }
            if (item.hidden) {
                if (item.state == DownloadManager.STATUS_SUCCESSFUL) {
                    val url = item.localUri
                    if (url != null && url.endsWith(".m3u8")) {
                        optionPopup.addItem(R.string.ku, 10002)
                    }
                }
            }

            optionPopup.addItem(R.string.iq, 10003)
            optionPopup.addItem(R.string.lf, 10004)

            // The numeric action ids here must match those passed to addItem above; each branch
            // records one "arrt" value, except rename, which sends its own event, so the longpress
            // event for it goes out with an empty map.
            optionPopup.setListener(object : ActionListener {
                override fun onAction(action: Int, data: Any?) {
                    val map = HashMap<String, String>()
                    when (action) {
                        10002 -> {
                            FFmpegConverter.convert(item.localUri, item.m3u8HideFolder)
                            map["arrt"] = "zhuanhuan"
                        }
                        10003 -> {
                            this@VideoDownloadActivity.showDeleteItemDialog(item)
                            map["arrt"] = "delete"
                        }
                        // Switches to edit mode first so that the forwarded click below takes the
                        // edit-mode branch and selects the long-pressed item instead of opening
                        // it.
                        10004 -> {
                            val adapter = this@VideoDownloadActivity.adapter
                            if (adapter != null && !adapter.isEditMode()) {
                                enterEditMode()
                                itemClickListener.onItemClick(baseQuickAdapter, view, position)
                            }
                            map["arrt"] = "more"
                        }
                        10005 -> {
                            DialogUtil.showRenameDownloadDialog(this@VideoDownloadActivity, item, object : EditTitleDialog.EditTitleCallback {
                                override fun onConfirm(title: String) {
                                    // Reloads from the database so the list shows the new title.
                                    loadVideoList()
                                    val downloadMap = HashMap<String, String>()
                                    downloadMap["state"] = "finish"
                                    DottingUtil.onEvent(this@VideoDownloadActivity, "myvideo_download_rename_clk", downloadMap)
                                }
                            })
                        }
                    }
                    DottingUtil.onEvent("Download_item_longpress", map)
                }
            })
            // If the item's window y is 0, the popup is placed at the recorded touch point
            // instead; otherwise it uses the touch x with the item's top.
            optionPopup.showAt(touchPoint.x, if (location[1] == 0) touchPoint.y else location[1])
            return true
        }
    }

    /**
     * Has two modes: in edit mode a tap changes the item's selection and the bottom bar state;
     * otherwise it shares the item, offers m3u8 conversion, or opens the file, depending on which
     * view was tapped.
     */
    private val itemClickListener = object : BaseQuickAdapter.OnItemClickListener {

        override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
            val adapter = adapter ?: return
            if (adapter.isEditMode()) {
                if (view.id == com.bun.miitmdid.R.id.list_item) {
                    view.findViewById<ToggleButton>(R.id.y7).toggle()
                }
                val checkedInfo = adapter.getItem(position) as DownloadInfo
                // Whether the id is added to or removed from checkedItemMap follows the item's
                // selected flag, so the map mirrors the adapter's selection.
                if (checkedInfo.selected) checkedItemMap.put(checkedInfo.id, checkedInfo) else checkedItemMap.remove(checkedInfo.id)

                val selectedCount = adapter.selectedCount()
                // Delete is enabled only while at least one item is selected, e.g. deselecting the
                // last of two selected items leaves a count of 0 and disables it.
                setViewEnabledState(findViewById(ViewIds.delete), selectedCount > 0)

                if (adapter.isAllSelected()) {
                    applySelectAllSkin()
                } else {
                    resetSelectAllStyle()
                }

                updateDeleteButtonText()
                return
            }

            // A tap on this child view means share; the position check guards against positions
            // past the adapter data.
            if (view.id == R.id.ye) {
                if (position >= adapter.data.size) {
                    return
                }
                val downloadInfo = adapter.data[position] as DownloadInfo

                // Hidden .m3u8 downloads are not shared directly: a conversion dialog is shown
                // instead, and the same map is given to the callback and then tagged with action
                // "show" for the event.
                if (downloadInfo.hidden) {
                    val urlStr = downloadInfo.localUri
                    if (urlStr.endsWith(".m3u8")) {
                        val downloadMap = HashMap<String, String>()
                        DialogUtil.showShareM3u8Dialog(this@VideoDownloadActivity, M3u8ConvertCallback(downloadInfo, downloadMap))
                        downloadMap["action"] = "show"
                        DottingUtil.onEvent("Download_m3u8_transform", downloadMap)
                        return
                    }
                }
                // Shares the file at the item's url field, with its description as extra text.
                FileShareHelper.share(this@VideoDownloadActivity, File(downloadInfo.url), "分享视频", downloadInfo.description)
                val map = HashMap<String, String>()
                map["type"] = "download"
                DottingUtil.onEvent("myvideo_share_clk", map)
                return
            }

            // Any other tap outside edit mode opens the downloaded file.
            val downloadInfo = adapter.getItem(position) as DownloadInfo
            DownloadUtil.openDownloadedFile(this@VideoDownloadActivity, downloadInfo)
        }
    }


    /**
     * Order matters here: the adapter exists before the list and header are wired, exitEditMode
     * sets the normal bottom bar before data arrives, and loadVideoList fills the list
     * asynchronously.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a6)
        findViewById<TextView>(ViewIds.back)?.setOnClickListener(this)
        val titleInWindow = findViewById<TextView>(com.bun.miitmdid.R.id.title)
        titleInWindow.text = resources.getString(R.string.n9)
        titleView = titleInWindow

        // The adapter wraps downloadList itself, so later changes to that list appear after a
        // refresh without creating a new adapter.
        adapter = VideoDownloadAdapter(downloadList)
        adapter?.run {
            setHeaderAndEmpty(true)
            setOnItemClickListener(itemClickListener)
            setOnItemLongClickListener(itemLongClickListener)
        }

        // Header height in pixels; used for the header view, the layout manager and the title fade
        // below.
        val headerHeight = DisplayUtils.dpToPx(this, 60f)

        val layoutManager = DownloadLayoutManager(findViewById(ViewIds.downloaded_video_list), headerHeight)
        findViewById<RecyclerView>(ViewIds.downloaded_video_list).apply {
            setLayoutManager(layoutManager)
            adapter = this@VideoDownloadActivity.adapter
        }
        val headerView = TextView(this).apply {
            text = resources.getString(R.string.n9)
            textSize = 28f
            gravity = Gravity.CENTER_VERTICAL
            setTypeface(null, Typeface.BOLD)
        }

        headerView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight).apply {
            leftMargin = DisplayUtils.dpToPx(this@VideoDownloadActivity, 20f)
            bottomMargin = DisplayUtils.dpToPx(this@VideoDownloadActivity, 4f)
        }
        adapter!!.addHeaderView(headerView)

        // Only records the touch-down point for the long-press popup; returning false lets the
        // list handle every event normally.
        findViewById<RecyclerView>(ViewIds.downloaded_video_list).addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (e.action == MotionEvent.ACTION_DOWN) {
                    touchPoint.set(e.x.toInt(), e.y.toInt())
                }
                return false
            }
        })

        findViewById<RecyclerView>(ViewIds.downloaded_video_list).apply {
            val scrollHelper = DownloadScrollChecker.create(this, null)
            setOnTouchListener(scrollHelper)
            val themeModeManager = ThemeModeManager.getInstance()
            // The divider decoration, which also receives overscroll notices, is added only in day
            // mode; night mode gets just a different header color.
            if (!themeModeManager.isNightMode) {
                DividerItemDecoration().let {
                    scrollHelper.setOverscrollListener(it)
                    addItemDecoration(it)
                }
                headerView.setTextColor(resources.getColor(R.color.j_))
            } else {
                headerView.setTextColor(resources.getColor(R.color.ja))
            }

            // Fades the toolbar title in as the big header scrolls away.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Once the first visible position is past 0, the header is fully off screen
                    // and the title is opaque.
                    if (layoutManager.findFirstVisibleItemPosition() > 0) {
                        titleView?.alpha = 1f
                    } else {
                        val topChild = recyclerView.getChildAt(0)
                        // Otherwise alpha is the scrolled-off share of the header, e.g. a top of
                        // -90 with a 180 px header gives 0.5.
                        titleView?.alpha = abs(topChild.top) / headerHeight.toFloat()
                    }
                }
            })
        }


        findViewById<TextView>(ViewIds.download_re_download).visibility = View.GONE
        // A max of 100 lets the storage listener set the bar directly from a percentage.
        findViewById<ProgressBar>(ViewIds.available_progress).max = 100

        findViewById<TextView>(ViewIds.download_edit).setText(R.string.p6)
        findViewById<TextView>(ViewIds.download_edit).setOnClickListener(this)

        findViewById<TextView>(ViewIds.download_finish).setText(R.string.p0)
        findViewById<TextView>(ViewIds.download_finish).setOnClickListener(this)

        findViewById<TextView>(ViewIds.delete).setText(R.string.p5)
        findViewById<TextView>(ViewIds.delete).setOnClickListener(this)

        findViewById<TextView>(ViewIds.download_select_all).setText(R.string.p9)
        findViewById<TextView>(ViewIds.download_select_all).setOnClickListener(this)

        exitEditMode()

        loadVideoList()

        // Schedules one extra adapter refresh on the UI thread, with a 2-second timeout, tied to
        // this activity's lifecycle.
        BusyTaskHelper.runner.execute(BusyTask.TaskBuilder()
                .setTask(Runnable { adapter?.refresh() }).setUiThread().setTimeout(2, TimeUnit.SECONDS)
                .setExecutor(ExecutorBuilder().withContext(this)).build())
        updateStorageInfo()

        // A finished m3u8 conversion reloads the list so the converted video appears; onDestroy
        // clears this callback.
        FFmpegConverter.setFinishCallback { loadVideoList() }


    }

    /**
     * Registers a monitor listener that sums the reported entries and shows a usage bar and a size
     * string; the listener is stored so onDestroy can unregister it.
     */
    private fun updateStorageInfo() {
        DownloadMonitor.getInstance().addDataListener(object : DownloadMonitor.DataListener {
            override fun onDataChanged(list: ArrayList<DownloadProgressInfo.DownloadProgressEntry>) {
                // Callbacks can still arrive while the activity is closing, so they are dropped
                // once it is finishing or destroyed.
                if (isFinishing || isDestroyed) {
                    return
                }

                var fileSize: Long = 0
                var availableBytes: Long = 0

                for (entry in list) {
                    if (entry != null) {
                        fileSize += entry.fileSize
                        // availableBytes is the still-missing remainder, so fileSize minus
                        // availableBytes is the downloaded total.
                        availableBytes += entry.fileSize - entry.downloadedSize
                    }
                }

                // Update progress bar
                if (fileSize > 0) {
                    // Example: 200 bytes total with 50 downloaded gives 150 available and progress
                    // (200 - 150) * 100 / 200 = 25.
                    val progress = (fileSize - availableBytes) * 100 / fileSize
                    // Values under 1 or over 99 show an empty bar, e.g. 200 of 200 downloaded
                    // gives 100 and the bar shows 0.
                    if (progress < 1 || progress > 99) {
                        findViewById<ProgressBar>(ViewIds.available_progress).progress = 0
                    } else {
                        findViewById<ProgressBar>(ViewIds.available_progress).progress = progress.toInt()
                    }
                } else {
                    findViewById<ProgressBar>(ViewIds.available_progress).progress = 0
                }

                // Update storage size display
                val totalSize = FormatUtils.formatFileSize(applicationContext, fileSize)
                // Strips "B" and spaces from the formatted size, so a string like "1.5 MB" becomes
                // "1.5M" before it is placed in the text.
                val total = totalSize.replace("B", "").replace(" ", "")
                val availableSize = FormatUtils.formatFileSize(applicationContext, availableBytes)
                val available = availableSize.replace("B", "").replace(" ", "")
                val text = getString(R.string.da, available, total)
                findViewById<TextView>(ViewIds.sd_available_size).setText(text)
            }
        }.also { storageListener = it })
    }

    /**
     * Loads on a background task and publishes on the UI side through showResult; the executor is
     * bound to this activity and the queue mode is set for this task.
     */
    private fun loadVideoList() {
        BusyTaskHelper.runner.execute(BusyTask.TaskBuilder()
                .setAsyncTask(object : BusyAsyncTask<Any, Any, Any>() {
                    override fun doInBackground(vararg params: Any): Any {
                        // Forwards the task's arguments, which loadDownloads does not use.
                        return loadDownloads(*params)
                    }

                    override fun onPostExecute(result: Any) {
                        showResult(result as ArrayList<DownloadInfo>)
                    }
                })
                .setQueueMode(BusyTask.QueueMode.ALONE_QUEUE_NEW)
                .setExecutor(ExecutorBuilder().withContext(this@VideoDownloadActivity))
                .build())
    }

    protected fun loadDownloads(vararg params: Any): ArrayList<DownloadInfo> {
        val downloads = ArrayList<DownloadInfo>()
        val dbHelper = DownloadDatabaseHelper.getInstance()
        val cursor = dbHelper.queryAll()
        if (cursor != null) {
            dbHelper.registerCursor(cursor)
            if (cursor.isClosed)
                return downloads
            LogUtils.d("dcr-cout", cursor.count.toString() + "")
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                // 过滤掉不能显示的类型
                if (dbHelper.hiddenColumnIndex != -1
                        && cursor.getInt(dbHelper.hiddenColumnIndex) == 1
                        && cursor.getString(cursor.getColumnIndexOrThrow("_data"))?.endsWith(".m3u8") != true) {
                    cursor.moveToNext()
                    continue
                }

                val item = dbHelper.parseCursor(cursor)
                val downloadId = item.id
                // Items picked before this reload stay selected, and the map is updated to point
                // at the freshly parsed object for that id.
                if (checkedItemMap.get(downloadId) != null) {
                    item.selected = true
                    checkedItemMap.put(downloadId, item)
                }
                val contentType = item.mimeType
                if (item.state == DownloadManager.STATUS_SUCCESSFUL) {
                    if (BitmapSaver.matchesMimeType("video/*", contentType)) {
                        downloads.add(item)
                    }
                }
                cursor.moveToNext()
            }
        }
        return downloads
    }

    /**
     * Replaces the list contents in place, then switches between list and empty views before
     * refreshing the adapter.
     */
    protected fun showResult(result: ArrayList<DownloadInfo>) {
        downloadList.clear()
        downloadList.addAll(result)
        if (downloadList.isNotEmpty()) {
            showVideoList()
        } else {
            showEmptyState()
        }
        adapter?.refresh()
    }


    override fun onThemeChanged(curModel: ThemeModel) {
        super.onThemeChanged(curModel)
        // In landscape without the window style applied, the list is refreshed on theme change;
        // the remaining code swaps colors, backgrounds and icons for the bottom bar in either
        // mode.
        if (ScreenUtils.isLandscape(this)) {
            if (!WindowStyleUtils.isWindowStyleApplied(window, this)) {
                adapter?.refresh()
            }
        }
        if (curModel.isNightMode) {
            findViewById<TextView>(ViewIds.download_edit).apply {
                setTextColor(resources.getColor(R.color.ja))
                setBackgroundResource(R.drawable.et)
                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.a71, 0, 0)
            }
            findViewById<TextView>(ViewIds.delete).apply {
                setTextColor(resources.getColor(R.color.j0))
                setBackgroundResource(R.drawable.et)
                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.a6z, 0, 0)
            }
            findViewById<TextView>(ViewIds.download_select_all).apply {
                setTextColor(resources.getColor(R.color.ja))
                setBackgroundResource(R.drawable.et)
                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.a6u, 0, 0)
            }
            findViewById<TextView>(ViewIds.download_finish).apply {
                setTextColor(resources.getColor(R.color.ja))
                setBackgroundResource(R.drawable.et)
                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.a6x, 0, 0)
            }
            findViewById<TextView>(ViewIds.sd_available_size).setTextColor(resources.getColor(R.color.jf))
            findViewById<View>(ViewIds.available_and_edit).setBackgroundResource(R.color.i_)
            findViewById<View>(ViewIds.download_edit_container).setBackgroundResource(R.color.i_)
            findViewById<ProgressBar>(ViewIds.available_progress).progressDrawable = ContextCompat.getDrawable(this, R.drawable.qb)
        } else {
            findViewById<TextView>(ViewIds.download_edit).apply {
                setTextColor(resources.getColor(R.color.j_))
                setBackgroundResource(R.drawable.es)
                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.a71, 0, 0)
            }
            findViewById<TextView>(ViewIds.delete).apply {
                setTextColor(resources.getColor(R.color.iz))
                setBackgroundResource(R.drawable.es)
                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.a6y, 0, 0)
            }
            findViewById<TextView>(ViewIds.download_select_all).apply {
                setTextColor(resources.getColor(R.color.j_))
                setBackgroundResource(R.drawable.es)
                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.a6u, 0, 0)
            }
            findViewById<TextView>(ViewIds.download_finish).apply {
                setTextColor(resources.getColor(R.color.j_))
                setBackgroundResource(R.drawable.es)
                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.a6x, 0, 0)
            }
            findViewById<TextView>(ViewIds.sd_available_size).setTextColor(resources.getColor(R.color.je))
            findViewById<View>(ViewIds.available_and_edit).setBackgroundResource(R.color.i9)
            findViewById<View>(ViewIds.download_edit_container).setBackgroundResource(R.color.i9)
            findViewById<ProgressBar>(ViewIds.available_progress).progressDrawable = ContextCompat.getDrawable(this, R.drawable.qa)
        }
    }


    /**
     * An open slide dialog takes the back press first, then edit mode is left; only when neither
     * applies does the activity handle it normally.
     */
    override fun onBackPressed() {
        val intercept = SlideBaseDialog.intercept(this)
        if (intercept)
            return
        val currentAdapter = adapter
        if (currentAdapter != null) {
            if (currentAdapter.isEditMode()) {
                exitEditMode()
                return
            }
        }

        super.onBackPressed()
    }

    override fun onClick(v: View) {
        // Each branch compares the clicked view's id against a resource id and calls back, enter
        // or exit edit mode, toggle select-all, or delete.
        when (v.id) {
            R.id.gl -> {
                onBackPressed()
            }
            R.id.x0 -> {
                enterEditMode()
            }
            R.id.xj -> {
                exitEditMode()
            }
            R.id.xh -> {
                // Toggles between all and none; the selection count below decides the final delete
                // state, so if selecting all still yields 0 items, delete stays disabled.
                if (adapter?.isAllSelected() == true) {
                    adapter?.deselectAll()
                    setViewEnabledState(findViewById(ViewIds.delete), false)
                    resetSelectAllStyle()
                } else {
                    adapter?.selectAll()
                    setViewEnabledState(findViewById(ViewIds.delete), true)
                    applySelectAllSkin()
                }

                val canDelete = (adapter?.selectedCount() ?: 0) > 0
                setViewEnabledState(findViewById(ViewIds.delete), canDelete)

                updateDeleteButtonText()
            }
            R.id.hg -> {
                deleteSelectedItems()
            }
        }
    }

    /**
     * Gives the select-all button its checked icon and color for the current day or night mode;
     * resetSelectAllStyle restores the unchecked look.
     */
    private fun applySelectAllSkin() {
        val selectAllView = findViewById<TextView>(ViewIds.download_select_all)
        val themeManager = ThemeModeManager.getInstance()
        val isNight = themeManager.isNightMode
        selectAllView.setCompoundDrawablesWithIntrinsicBounds(
                0, if (isNight) R.drawable.a6w else R.drawable.a6v, 0, 0)
        selectAllView.setTextColor(
                selectAllView.resources.getColor(
                        if (isNight) R.color.iu else R.color.iq))
    }

    private fun resetSelectAllStyle() {
        val selectAllView = findViewById<TextView>(ViewIds.download_select_all)
        selectAllView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.a6u, 0, 0)
        val isNight = ThemeModeManager.getInstance().isNightMode
        selectAllView.setTextColor(
                selectAllView.resources.getColor(
                        if (isNight) R.color.ja else R.color.j_))
    }

    /**
     * Collects the selected items and their ids for the confirmation dialog, which also receives
     * whether everything is selected.
     */
    private fun deleteSelectedItems() {
        val selectedIds = ArrayList<Long>()
        val selectedItems = adapter?.getSelectedItems() ?: ArrayList()
        for (item in selectedItems) {
            selectedIds.add(item.id)
        }

        DialogUtil.showClearDownloadsDialog(this, selectedItems,
                null, selectedIds.toLongArray(),
                null, null, object : DownloadAdapter.DownloadDialogCallback {
            override fun onConfirm() {
                // On confirm the removed items leave downloadList, the list or empty view is shown
                // to match, and edit mode ends, which also clears checkedItemMap.
                downloadList.removeAll(selectedItems)

                if (downloadList.size > 0) {
                    showVideoList()
                } else {
                    showEmptyState()
                }

                exitEditMode()
            }

            override fun onCancel() {
            }
        }, adapter?.isAllSelected() ?: false, null)
    }

    /**
     * Same confirm flow as deleteSelectedItems, for the one item chosen from the long-press popup.
     */
    private fun showDeleteItemDialog(downloadInfo: DownloadInfo) {
        DialogUtil.showClearDownloadItemDialog(this, downloadInfo, null, object : DownloadAdapter.DownloadDialogCallback {
            override fun onConfirm() {
                downloadList.remove(downloadInfo)

                if (downloadList.size > 0) {
                    showVideoList()
                } else {
                    showEmptyState()
                }


                exitEditMode()
            }

            override fun onCancel() {

            }


        }, null)
    }

    /**
     * Shows the list and title, stops the empty animation and enables the edit button;
     * showEmptyState does the reverse.
     */
    private fun showVideoList() {
        titleView?.visibility = View.VISIBLE
        findViewById<View>(ViewIds.empty_container).visibility = View.GONE
        findViewById<EmptyAnimView>(ViewIds.empty_anim_view).stopAnimation()
        val editButton = findViewById<TextView>(ViewIds.download_edit)
        setViewEnabledState(editButton, true)
        val videoList = findViewById<RecyclerView>(ViewIds.downloaded_video_list)
        videoList.visibility = View.VISIBLE
    }

    private fun showEmptyState() {
        titleView?.visibility = View.GONE
        findViewById<View>(ViewIds.empty_container).visibility = View.VISIBLE
        findViewById<EmptyAnimView>(ViewIds.empty_anim_view).startAnimation()
        val editButton = findViewById<TextView>(ViewIds.download_edit)
        setViewEnabledState(editButton, false)
        val videoList = findViewById<RecyclerView>(ViewIds.downloaded_video_list)
        videoList.visibility = View.GONE
    }

    /**
     * With nothing selected the button shows its plain label; otherwise the count is formatted
     * into a string, e.g. 3 selected items put 3 into that string.
     */
    private fun updateDeleteButtonText() {
        val count = adapter?.selectedCount() ?: 0
        if (count == 0) {
            findViewById<TextView>(ViewIds.delete).setText(R.string.iq)
        } else {
            val resource = applicationContext.resources.getString(R.string.kz, count)
            findViewById<TextView>(ViewIds.delete).text = resource
        }
    }

    /**
     * Rename is allowed only for successful items that are not .m3u8, are not flagged completed,
     * and whose file path is not a BitTorrent hash. The .m3u8 test uses the url, or the title when
     * the url is null; if both are null the result is null and counts as not .m3u8.
     */
    private fun canRename(item: DownloadInfo): Boolean {
        val url = item.url
        val isM3u8: Boolean? = if (url != null) {
            url.endsWith(".m3u8")
        } else {
            item.title?.endsWith(".m3u8")
        }
        return isM3u8 != true && !item.completed && !DownloadUtil.isBittorrentHash(item.filePath) && item.state == DownloadManager.STATUS_SUCCESSFUL
    }

    /**
     * Changes state only when it differs; a disabled view is dimmed to 30% alpha and an enabled
     * one restored to full.
     */
    private fun setViewEnabledState(view: View, enable: Boolean) {
        if (view.isEnabled != enable) {
            view.isEnabled = enable
            view.alpha = if (enable) 1.0f else 0.3f
        }
    }

    /**
     * Swaps the storage bar for the edit bar, starts with delete disabled and select-all
     * unchecked, and puts the adapter in edit mode before resetting the button labels.
     */
    fun enterEditMode() {
        findViewById<View>(ViewIds.available_and_edit).visibility = View.GONE
        findViewById<View>(ViewIds.download_edit_container).visibility = View.VISIBLE

        val deleteButton = findViewById<TextView>(ViewIds.delete)
        setViewEnabledState(deleteButton, false)

        resetSelectAllStyle()

        findViewById<TextView>(ViewIds.download_edit).visibility = View.GONE
        findViewById<TextView>(ViewIds.download_finish).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.delete).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.download_select_all).visibility = View.VISIBLE

        adapter?.setEditMode(true)

        findViewById<TextView>(ViewIds.download_select_all).text = getString(R.string.m8)
        findViewById<TextView>(ViewIds.delete).setText(R.string.iq)
    }

    /**
     * Restores the normal bar and leaves edit mode; the edit-mode buttons become INVISIBLE rather
     * than GONE, so they keep their layout space, and clearing checkedItemMap means the next
     * reload selects nothing.
     */
    fun exitEditMode() {
        findViewById<View>(ViewIds.available_and_edit).visibility = View.VISIBLE
        findViewById<View>(ViewIds.download_edit_container).visibility = View.GONE

        findViewById<TextView>(ViewIds.download_edit).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.download_finish).visibility = View.INVISIBLE
        findViewById<TextView>(ViewIds.delete).visibility = View.INVISIBLE
        findViewById<TextView>(ViewIds.download_select_all).visibility = View.INVISIBLE
        adapter?.setEditMode(false)
        checkedItemMap.clear()

    }

    override fun onDestroy() {
        super.onDestroy()
        isDestroyed = true
        // Drops the callback set in onCreate, so a finished conversion no longer reloads this
        // closed page, and the storage listener, so the monitor no longer holds it.
        FFmpegConverter.setFinishCallback(null)
        storageListener?.let { DownloadMonitor.getInstance().unregister(it) }
    }
}
