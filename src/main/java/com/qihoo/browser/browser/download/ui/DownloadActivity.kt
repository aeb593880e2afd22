/*
 * Shows the browser's download list in a RecyclerView and switches between a browsing state and an
 * edit state, in which items are selected for deletion or redownload. onCreate inflates the
 * layout, makes sure DownloadManager is initialised and calls initComponent. initComponent
 * connects the buttons to onClick, installs DownloadAdapter with a code-built header, records
 * touch-down points, fades the title while scrolling, and subscribes to DownloadMonitor for
 * storage figures. The public methods toggle the bottom-bar buttons and swap between the list and
 * the empty view. A long press opens an OptionPopup whose action codes depend on the entry's state
 * and are handled in one listener, and finish leaves edit mode before it closes the screen.
 */
package com.qihoo.browser.browser.download.ui

import android.graphics.Point
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.doria.busy.BusyTaskHelper
import com.qihoo.browser.activity.ActivityBase
import com.qihoo.browser.browser.download.DownloadHelper
import com.qihoo.browser.browser.download.DownloadManager
import com.qihoo.browser.browser.download.DownloadMonitor
import com.qihoo.browser.browser.download.DownloadProgressInfo
import com.qihoo.browser.browser.download.FormatUtils
import com.qihoo.browser.browser.ffmpeg.FFmpegConverter
import com.qihoo.browser.browser.page.PageVisitHelper
import com.qihoo.browser.browser.tab.TabController
import com.qihoo.browser.browser.torrent.TorrentManager
import com.qihoo.browser.coffer.DividerItemDecoration
import com.qihoo.browser.coffer.EmptyAnimView
import com.qihoo.browser.dialog.ActionListener
import com.qihoo.browser.dialog.DialogUtil
import com.qihoo.browser.dialog.OptionPopup
import com.qihoo.browser.dotting.DottingUtil
import com.qihoo.browser.settings.AppSettings
import com.qihoo.browser.theme.ThemeModeManager
import com.qihoo.browser.theme.models.ThemeModel
import com.qihoo.browser.util.ClipboardUtils
import com.qihoo.browser.util.CommonUtils
import com.qihoo.browser.util.ToastHelper
import com.qihoo.common.base.net.NetworkUtils
import com.qihoo.common.base.window.WindowUtils
import com.qihoo.common.util.DisplayUtils
import com.qihoo.lucifer.BaseQuickAdapter
import com.truefruit.browser.R
import kotlin.math.abs

class DownloadActivity : ActivityBase(), View.OnClickListener, BaseQuickAdapter.OnItemLongClickListener {
    /**
     * Large bold title built in initComponent and added to the adapter as its header, so it
     * scrolls with the list. applyTheme recolours it.
     */
    private var headerTextView: TextView? = null

    private var recyclerView: RecyclerView? = null

    private var adapter: DownloadAdapter? = null

    private var editButton: TextView? = null

    private var deleteButton: TextView? = null

    private var cancelButton: TextView? = null

    private var redownloadButton: TextView? = null

    private var selectAllButton: TextView? = null

    private var bottomBar: LinearLayout? = null

    private var backButton: TextView? = null

    private var headerView: View? = null

    private var footerView: View? = null

    private var titleView: TextView? = null

    private var topDivider: View? = null

    private var sizeTextView: TextView? = null

    private var bottomDivider: View? = null

    private var emptyLayout: View? = null

    /**
     * Last ACTION_DOWN position in RecyclerView coordinates. The item-touch listener writes it and
     * onItemLongClick uses it as the popup anchor.
     */
    private var touchPoint = Point()

    private var progressBar: ProgressBar? = null
    private var emptyAnimView: EmptyAnimView? = null

    /**
     * True only when the select-all button exists and is not activated. A null button yields
     * false, so onClick then takes the deselect branch.
     */
    private fun canSelectAll(): Boolean {
        return selectAllButton?.isActivated == false
    }

    /**
     * Marks the select-all button activated and gives it the activated icon and colour for the
     * current theme. It enables delete, but not redownload, and then checks every item in the
     * adapter.
     */
    fun selectAll() {
        selectAllButton?.apply {
            isActivated = true
            val nightMode = ThemeModeManager.getInstance().isNightMode
            setCompoundDrawablesWithIntrinsicBounds(0, if (nightMode) R.drawable.a6w else R.drawable.a6v, 0, 0)
            setTextColor(resources.getColor(if (nightMode) R.color.iu else R.color.iq))
        }
        enableDelete()
        adapter?.checkAll()
    }

    /**
     * Reverse of selectAll: resets the button to its plain look, disables both delete and
     * redownload, and unchecks every item.
     */
    fun deselectAll() {
        selectAllButton?.apply {
            isActivated = false
            setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.a6u, 0, 0)
            val nightMode = ThemeModeManager.getInstance().isNightMode
            setTextColor(resources.getColor(if (nightMode) R.color.ja else R.color.j_))
        }
        disableActions()
        adapter?.uncheckAll()
    }

    /**
     * Replaces the select-all label and returns the button to the unactivated look, but leaves the
     * adapter's selection and the action buttons untouched.
     */
    fun setSelectAllText(text: String) {
        selectAllButton?.apply {
            isActivated = false
            setText(text)

            val nightMode = ThemeModeManager.getInstance().isNightMode
            setTextColor(resources.getColor(if (nightMode) R.color.ja else R.color.j_))

            setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.a6u, 0, 0)
        }
    }

    fun enableDelete() {
        setViewEnabled(deleteButton, true)
    }

    /**
     * Disables both actions together, because with no selection neither delete nor redownload has
     * a target.
     */
    fun disableActions() {
        setViewEnabled(deleteButton, false)
        setViewEnabled(redownloadButton, false)
    }

    fun setRedownloadEnabled(enabled: Boolean) {
        setViewEnabled(redownloadButton, enabled)
    }

    /**
     * The edit button is enabled only while the list is shown, and showEmptyView disables it
     * again. The empty animation is stopped here so it does not keep running behind the list.
     */
    fun showList() {
        titleView?.visibility = View.VISIBLE
        emptyLayout?.visibility = View.GONE
        emptyAnimView?.stopAnim()
        setViewEnabled(editButton, true)
        recyclerView?.visibility = View.VISIBLE
    }

    fun showEmptyView() {
        titleView?.visibility = View.GONE
        emptyLayout?.visibility = View.VISIBLE
        emptyAnimView?.startAnim()
        setViewEnabled(editButton, false)
        recyclerView?.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The manager is initialised before initComponent builds the adapter. isInitialized guards
        // against initialising it twice.
        setContentView(R.layout.dr)
        val dm = DownloadManager.getInstance()
        if (!dm.isInitialized()) {
            dm.init(packageName)
        }
        initComponent()
        // The page visit is reported one second after creation, on the BusyTaskHelper queue, not
        // during onCreate.
        BusyTaskHelper.postDelayed(Runnable { PageVisitHelper.onVisit(this@DownloadActivity, "downloadpage") }, 1000)
    }

    override fun onResume() {
        super.onResume()
        // Opening the screen clears the new-download flag each time it resumes.
        AppSettings.BrowserSettings.setHasNewDownload(false)
    }

    /**
     * Every route to finish, including the back button, first leaves edit mode. A second finish is
     * needed to actually close the screen.
     */
    override fun finish() {
        if (adapter?.isEditMode() == true) {
            exitEditMode(true)
        } else {
            super.finish()
        }
    }

    /**
     * A count of 0 restores the plain delete label. Any other count is formatted into the label,
     * so 3 selected items show the string R.string.kz filled with 3.
     */
    fun updateDeleteCount(delCnt: Int) {
        if (delCnt == 0) {
            deleteButton?.setText(R.string.iq)
        } else {
            deleteButton?.setText(getString(R.string.kz, delCnt))
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.xj) {
            exitEditMode(true)
        } else if (id == R.id.gl) {
            finish()
        } else if (id == R.id.hg) {
            DottingUtil.onEvent(applicationContext, "Bottombar_bottom_menu_DownloadList_Delete")
            adapter?.deleteSelected()
        } else if (id == R.id.xi) {
            DottingUtil.onEvent(applicationContext, "Bottombar_bottom_menu_DownloadList_ReDownload")
            // Redownload is refused without a connection: a toast is shown and the adapter is not
            // called.
            if (!NetworkUtils.isConnected(applicationContext)) {
                ToastHelper.getInstance().show(applicationContext, applicationContext.getString(R.string.yc))
                return
            }
            adapter?.redownloadSelected()
        } else if (id == R.id.xh) {
            // Select-all is ignored outside edit mode. Inside it, each tap flips between selectAll
            // and deselectAll according to the button's activated flag.
            adapter?.apply {
                if (isEditMode()) {
                    if (canSelectAll()) {
                        DottingUtil.onEvent(applicationContext, "Bottombar_bottom_menu_DownloadList_SelectAll")
                        selectAll()
                    } else {
                        DottingUtil.onEvent(applicationContext, "Bottombar_bottom_menu_DownloadList_CancelSelectAll")
                        deselectAll()
                    }
                }
            }
        } else if (id == R.id.x0) {
            enterEditMode()
        }
    }

    private fun canRedownload(info: DownloadInfo): Boolean {
        // Locked entries are never offered a redownload, whatever their state.
        if (info.locked) return false
        val state = info.state
        // Only finished, failed or status 32 entries can be redownloaded. Any other state, such as
        // one still running, is excluded.
        return state == DownloadManager.STATUS_SUCCESSFUL || state == DownloadManager.STATUS_FAILED || state == 32
    }

    private fun canRename(info: DownloadInfo): Boolean {
        // The url is checked first and the title only when the url is null. If both are null the
        // result is null, which the != true test treats as not m3u8. For example, url "a.mp4" with
        // title "x.m3u8" still counts as not m3u8.
        val isM3u8 = info.url?.contains(".m3u8") ?: info.title?.contains(".m3u8")
        // Renaming needs a non-m3u8, unlocked entry whose file path is not a BitTorrent hash. Even
        // then it is offered only once the download has succeeded.
        if (isM3u8 != true && !info.locked && !DownloadUtil.isBittorrentHash(info.filePath)) {
            return info.state == DownloadManager.STATUS_SUCCESSFUL
        }
        return false
    }

    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, itemView: View, position: Int): Boolean {
        val dlAdapter = this.adapter ?: return false
        // Long press does nothing in edit mode and returns false so the event is not consumed. The
        // same happens for positions past the data list.
        if (dlAdapter.isEditMode()) {
            return false
        }
        if (position >= dlAdapter.data.size) {
            return false
        }
        val loc = IntArray(2)
        // Item's top in window coordinates, used as the popup's y unless it is 0.
        itemView.getLocationInWindow(loc)

        val popup = OptionPopup(this)
        // Every element of data is expected to be a DownloadItemWrapper. Any other type throws
        // ClassCastException.
        val info = (dlAdapter.data[position] as DownloadItemWrapper).info
        if (info != null) {
            if (!TextUtils.isEmpty(info.savePath)) {
                popup.addItem(R.string.ls, 10006)
            }

            // Copying the description is offered only while there is no valid file, and action
            // 10007 checks the same pair again before it copies.
            if (!TextUtils.isEmpty(info.description) && !info.hasValidFile()) {
                popup.addItem(R.string.n1, 10007)
            }

            if (canRedownload(info)) {
                popup.addItem(R.string.m2, 10001)
            }

            if (canRename(info)) {
                popup.addItem(R.string.ld, 10005)
            }

            // Conversion is offered only for hidden, successfully finished entries whose local URI
            // is an m3u8 playlist.
            if (info.hidden && info.state == DownloadManager.STATUS_SUCCESSFUL) {
                val localUri = info.localUri
                if (localUri != null && localUri.contains(".m3u8")) {
                    popup.addItem(R.string.ku, 10002)
                }
            }

            // Delete and "more" are added for every entry, so the popup always has at least these
            // two items.
            popup.addItem(R.string.iq, 10003)
            popup.addItem(R.string.lf, 10004)

            popup.setListener(object : ActionListener {
                override fun onAction(action: Int, arg: Any?) {
                    // Collects the attribute reported with the Download_item_longpress event.
                    // Actions 10005 to 10007 leave it empty.
                    val map = HashMap<String, String>()
                    when (action) {
                        10001 -> {
                            info.apply {
                                // An entry with a valid file is resumed as a torrent, with sizes
                                // reset to unknown (-1) and zero. This happens only when a hash
                                // can be extracted from its path. Other entries are restarted
                                // through DownloadManager by id.
                                if (hasValidFile()) {
                                    val hash = DownloadUtil.extractTorrentHash(info.filePath)
                                    if (!TextUtils.isEmpty(hash)) {
                                        fileSize = -1
                                        downloadedSize = 0
                                        TorrentManager.resumeTask(hash!!)
                                    }
                                } else {
                                    DownloadManager.getInstance().restartDownload(info.id)
                                }
                                map.put("arrt", "reload")
                            }
                        }
                        10002 -> {
                            val url = info.localUri
                            val hideFolder = info.m3u8HideFolder
                            FFmpegConverter.convert(url, hideFolder)
                            map.put("arrt", "zhuanhuan")
                        }
                        10003 -> {
                            getAdapter(this@DownloadActivity)?.apply {
                                delete(info)
                            }
                            map.put("arrt", "delete")
                        }
                        10004 -> {
                            // Enters edit mode and then replays the long-pressed position as an
                            // item click on the adapter that raised the long press. Nothing
                            // happens if edit mode is already on.
                            if (getAdapter(this@DownloadActivity) != null && !getAdapter(this@DownloadActivity)!!.isEditMode()) {
                                enterEditMode()
                                getAdapter(this@DownloadActivity)!!.onItemClick(adapter, itemView, position)
                            }
                            map.put("arrt", "more")
                        }
                        10005 -> {
                            DialogUtil.showRenameDownloadDialog(this@DownloadActivity, info, null)
                        }
                        10006 -> {
                            val savePath = info.savePath
                            if (!TextUtils.isEmpty(savePath)) {
                                // Opens the saved page in a tab and closes the download screen so
                                // that tab is visible.
                                TabController.getInstance().openUrl(savePath, true)
                                finish()
                            }
                        }
                        10007 -> {
                            val description = info.description
                            if (!TextUtils.isEmpty(description) && !info.hasValidFile()) {
                                ClipboardUtils.copy(this@DownloadActivity, description ?: "")
                                ToastHelper.getInstance().show(this@DownloadActivity, R.string.kx)
                            }
                        }
                    }
                    DottingUtil.onEvent("Download_item_longpress", map)
                }

            })

            // x always comes from the touch point. y is the item's window top, falling back to the
            // touch y only when that top is 0.
            popup.showAt(touchPoint.x, if (loc[1] == 0) touchPoint.y else loc[1])
            // Returning true consumes the long press so it does not also count as a click.
            return true
        } else {
            return false
        }
    }

    /**
     * Switches the bottom bar to selection controls and shows it, in case initComponent hid it for
     * an empty list. Delete and redownload are enabled together when a selection survives,
     * otherwise both are disabled and the delete label loses its count.
     */
    fun enterEditMode() {
        DottingUtil.onEvent(applicationContext, "Bottombar_bottom_menu_DownloadList_Edit")
        adapter?.setEditMode(true)
        cancelButton?.visibility = View.GONE

        editButton?.visibility = View.GONE
        selectAllButton?.visibility = View.VISIBLE
        redownloadButton?.visibility = View.VISIBLE
        deleteButton?.visibility = View.VISIBLE
        if (adapter?.hasSelectedItems() == true) {
            setViewEnabled(deleteButton, true)
            setViewEnabled(redownloadButton, true)
        } else {
            setViewEnabled(deleteButton, false)
            setViewEnabled(redownloadButton, false)
            deleteButton?.setText(R.string.iq)
        }
        // The adapter is refreshed after setEditMode(true) so rows are redrawn for edit mode. Then
        // the select-all button is reset to its unactivated look and label.
        adapter?.refresh()
        selectAllButton?.apply {
            isActivated = false
            setText(getString(R.string.m8))

            val nightMode = ThemeModeManager.getInstance().isNightMode
            setTextColor(resources.getColor(if (nightMode) R.color.ja else R.color.j_))
            setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.a6u, 0, 0)
        }
        footerView?.visibility = View.GONE
        cancelButton?.visibility = View.VISIBLE

        bottomDivider?.visibility = View.GONE
        bottomBar?.visibility = View.VISIBLE
    }

    /**
     * Changes state only when it differs. A disabled view is dimmed to 30% alpha and an enabled
     * one restored to full, so repeated calls do not fight over alpha.
     */
    private fun setViewEnabled(view: View?, enable: Boolean) {
        view?.apply {
            if (isEnabled != enable) {
                isEnabled = enable
                alpha = if (enable) 1f else 0.3f
            }
        }
    }

    /**
     * The selection is always cleared, but the list is refreshed only when exitAll is true. Every
     * caller in this class passes true.
     */
    fun exitEditMode(exitAll: Boolean) {
        adapter?.setEditMode(false)
        adapter?.clearSelection()
        if (exitAll) {
            adapter?.refresh()
        }

        editButton?.visibility = View.VISIBLE
        cancelButton?.visibility = View.VISIBLE
        selectAllButton?.visibility = View.GONE
        redownloadButton?.visibility = View.GONE
        deleteButton?.visibility = View.GONE
        headerView?.visibility = View.GONE
        footerView?.visibility = View.GONE
        cancelButton?.visibility = View.GONE

        bottomDivider?.visibility = View.VISIBLE
    }

    override fun onThemeChanged(curModel: ThemeModel) {
        super.onThemeChanged(curModel)
        // Only TYPE_NIGHT selects the night palette, and every other theme type gets the day look.
        val theme = curModel.getThemeType()
        // theme type 4 uses the night palette
        if (theme != ThemeModel.TYPE_NIGHT) {
            applyTheme(false)
        } else {
            applyTheme(true)
        }
    }

    /**
     * Recolours the bars, buttons, size text, dividers and progress drawable for the given
     * palette. It also resets select-all to its unactivated icon and colour, so an active
     * select-all loses its highlight when the theme changes.
     */
    private fun applyTheme(nightMode: Boolean) {
        val defBg = R.drawable.es
        val defFrgColor = R.color.j_

        selectAllButton?.apply {
            isActivated = false
            setTextColor(resources.getColor(if (nightMode) R.color.ja else R.color.j_))
            setBackgroundResource(if (nightMode) R.drawable.et else defBg)
            setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.a6u, 0, 0)
        }
        headerTextView?.setTextColor(resources.getColor(if (nightMode) R.color.ja else R.color.j_))
        deleteButton?.apply {
            setTextColor(resources.getColor(if (nightMode) R.color.j0 else R.color.iz))
            setBackgroundResource(if (nightMode) R.drawable.et else defBg)
            setCompoundDrawablesWithIntrinsicBounds(0, if (nightMode) R.drawable.a6z else R.drawable.a6y, 0, 0)
        }
        editButton?.apply {
            setTextColor(resources.getColor(if (nightMode) R.color.ja else R.color.j_))
            setBackgroundResource(if (nightMode) R.drawable.et else defBg)
            setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.a71, 0, 0)
        }
        redownloadButton?.apply {
            setTextColor(resources.getColor(if (nightMode) R.color.ja else R.color.j_))
            setBackgroundResource(if (nightMode) R.drawable.et else defBg)
            setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.a9e, 0, 0)
        }
        cancelButton?.apply {
            setTextColor(resources.getColor(if (nightMode) R.color.ja else defFrgColor))
            setBackgroundResource(if (nightMode) R.drawable.et else defBg)
            setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.a6x, 0, 0)
        }
        sizeTextView?.setTextColor(resources.getColor(if (nightMode) R.color.jf else R.color.je))

        bottomDivider?.setBackgroundResource(if (nightMode) R.color.i_ else R.color.i9)
        bottomBar?.setBackgroundResource(if (nightMode) R.color.i_ else R.color.i9)

        progressBar?.setProgressDrawable(ContextCompat.getDrawable(this, if (nightMode) R.drawable.qb else R.drawable.qa))

        topDivider?.setBackgroundResource(if (nightMode) R.color.i7 else R.color.i6)

        // The adapter is refreshed on a theme change only in debug builds when the window is not
        // full screen.
        if (CommonUtils.isDebug() && !WindowUtils.isFullScreen(window, this)) {
            adapter?.refresh()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Flag set after the superclass call, then the adapter, icon cache, DownloadHelper and
        // DownloadMonitor are released. The monitor listener reads this flag to ignore late
        // updates.
        isDestroyed = true
        adapter?.release()
        DownloadUtil.clearIconCache()
        DownloadHelper.release()
        DownloadMonitor.getInstance().release()
    }

    private var isDestroyed = false
    /**
     * Created only outside simple mode, where it is both the scroll checker's callback and an item
     * decoration.
     */
    private var decoration: DividerItemDecoration? = null

    /**
     * Private accessors used by the anonymous listeners in initComponent and onItemLongClick to
     * read this activity's fields.
     */
    companion object {

        private fun getTouchPoint(activity: DownloadActivity): Point {
            return activity.touchPoint
        }

        private fun getTitleView(activity: DownloadActivity): TextView? {
            return activity.titleView
        }

        private fun isDestroyed(activity: DownloadActivity): Boolean {
            return activity.isDestroyed
        }

        private fun getProgressBar(activity: DownloadActivity): ProgressBar? {
            return activity.progressBar
        }

        private fun getSizeTextView(activity: DownloadActivity): TextView? {
            return activity.sizeTextView
        }

        private fun getAdapter(activity: DownloadActivity): DownloadAdapter? {
            return activity.adapter
        }
    }

    private fun initComponent() {
        CommonUtils.log("DownloadActivity initComponent s1")
        val activity = this

        backButton = findViewById<TextView>(R.id.gl)
        backButton!!.setOnClickListener(activity)
        titleView = findViewById<TextView>(R.id.title)
        titleView!!.setText(R.string.kj)
        topDivider = findViewById<View>(R.id.x9)
        editButton = findViewById<TextView>(R.id.x0)
        editButton!!.setText(R.string.nd)
        editButton!!.setOnClickListener(activity)
        deleteButton = findViewById<TextView>(R.id.hg)
        deleteButton!!.setText(R.string.iq)
        deleteButton!!.visibility = View.GONE
        deleteButton!!.setOnClickListener(activity)
        redownloadButton = findViewById<TextView>(R.id.xi)
        redownloadButton!!.setText(R.string.a83)
        redownloadButton!!.visibility = View.GONE
        redownloadButton!!.setOnClickListener(activity)
        // Simple mode is read once here. It decides below whether the divider decoration is
        // installed.
        val simple = AppSettings.BrowserSettings.isSimpleMode()
        cancelButton = findViewById<TextView>(R.id.xj)
        cancelButton!!.setText(R.string.pz)
        cancelButton!!.setOnClickListener(activity)
        emptyLayout = findViewById<View>(R.id.g8)
        selectAllButton = findViewById<TextView>(R.id.xh)
        selectAllButton!!.visibility = View.GONE
        selectAllButton!!.setOnClickListener(activity)
        sizeTextView = findViewById<TextView>(R.id.wy)
        recyclerView = findViewById<RecyclerView>(R.id.xp)
        // 60 dp in pixels, shared by the layout manager and the title-fade scroll listener as the
        // distance over which the title fades in.
        val contentPadding = DisplayUtils.dp2px(activity, 60.0f)
        val layoutManager = DownloadLayoutManager(recyclerView!!, contentPadding)
        recyclerView!!.setLayoutManager(layoutManager)
        CommonUtils.log("DownloadActivity initComponent s2")
        adapter = DownloadAdapter(activity)
        adapter!!.apply {
            // Keeps the header visible together with the adapter's empty view.
            setHeaderAndEmpty(true)
            setOnItemLongClickListener(activity)
        }
        val headerTextView = TextView(activity)
        headerTextView.setText(R.string.kj)
        headerTextView.setTextSize(28f)
        headerTextView.setGravity(Gravity.CENTER_VERTICAL)
        headerTextView.setTypeface(null, Typeface.BOLD)
        val height = DisplayUtils.dp2px(activity, 60.0f)
        // The header spans the full width and is 60 dp tall.
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)
        params.leftMargin = DisplayUtils.dp2px(activity, 20.0f)
        params.bottomMargin = DisplayUtils.dp2px(activity, 4f)
        headerTextView.setLayoutParams(params)
        this.headerTextView = headerTextView
        adapter!!.addHeaderView(this@DownloadActivity.headerTextView!!)
        recyclerView!!.setAdapter(adapter)
        // Remember where the finger went down so the popup can be placed there
        recyclerView?.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (e.action == MotionEvent.ACTION_DOWN) {
                    // Only ACTION_DOWN is recorded, and returning false lets the RecyclerView
                    // handle the gesture normally.
                    getTouchPoint(activity).set(e.x.toInt(), e.y.toInt())
                }
                return false
            }
        })
        CommonUtils.log("DownloadActivity initComponent s3")
        // The checker receives the RecyclerView's raw touches, and outside simple mode it drives
        // the divider decoration.
        val checker = DownloadScrollChecker.create(recyclerView, null)
        recyclerView!!.setOnTouchListener(checker)
        if (!simple) {
            decoration = DividerItemDecoration()
            checker.setCallback(decoration!!)
            recyclerView!!.addItemDecoration(decoration!!)
        }
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Once the header has scrolled away, the title is fully opaque. While position 0
                // is visible, alpha is |top| / contentPadding. With contentPadding 180 px (60 dp
                // at 3x density) and a top of -90, alpha is 0.5.
                if (layoutManager.findFirstVisibleItemPosition() > 0) {
                    getTitleView(activity)?.apply {
                        setAlpha(1f)
                    }
                } else {
                    val view = recyclerView.getChildAt(0)
                    val top = view.getTop()
                    val alpha = abs(top).toFloat() / contentPadding
                    getTitleView(activity)?.apply {
                        setAlpha(alpha)
                    }
                }
            }
        })
        headerView = findViewById<View>(R.id.b0m)
        footerView = findViewById<View>(R.id.b0o)
        bottomBar = findViewById<LinearLayout>(R.id.gc)
        bottomDivider = findViewById<View>(R.id.gd)
        progressBar = findViewById<ProgressBar>(R.id.wz)
        progressBar!!.setMax(100)
        emptyAnimView = findViewById<EmptyAnimView>(R.id.g_)

        val dm = DownloadManager.getInstance()
        if (!dm.isInitialized()) {
            dm.init(packageName)
        }
        // With no data at this point the bottom bar starts hidden. enterEditMode makes it visible
        // again.
        if (adapter!!.data.isEmpty()) {
            bottomBar!!.apply {
                visibility = View.GONE
            }
        }
        // Storage figures arrive from DownloadMonitor. Updates are dropped once the activity is
        // finishing or destroyed, so no released views are touched.
        DownloadMonitor.getInstance().setListener(object : DownloadMonitor.DataListener {
            override fun onDataUpdate(progressEntries: ArrayList<DownloadProgressInfo.DownloadProgressEntry>): Unit {
                if (!activity.isFinishing) {
                    if (isDestroyed(activity)) {
                        return
                    }
                    var sumTotal = 0L
                    var sumAvailable = 0L
                    for (entry in progressEntries) {
                        // Null entries are skipped. Free space per entry is totalSize minus
                        // usedSize.
                        entry?.apply {
                            sumTotal += totalSize
                            sumAvailable += totalSize - usedSize
                        }
                    }
                    if (sumTotal > 0) {
                        // Percentage of space used. For totals of 64 units with 48 free, it is (64
                        // - 48) * 100 / 64 = 25. A result of 0 or 100, or a zero total, sets the
                        // bar to 0.
                        val progress = (sumTotal - sumAvailable) * 100 / sumTotal
                        if (1L <= progress && 99 >= progress) {
                            getProgressBar(activity)?.apply { setProgress(progress.toInt()) }
                        } else {
                            getProgressBar(activity)?.apply {  setProgress(0) }
                        }
                    } else {
                        getProgressBar(activity)?.apply {  setProgress(0) }
                    }
                    var total = FormatUtils.formatFileSize(applicationContext, sumTotal)
                    // Every "B" and space is removed from the formatted size, so a string such as
                    // "48 GB" becomes "48G" before both sizes go into R.string.da.
                    total = total!!.replace("B", "")
                    total = total!!.replace(" ", "")
                    val sAvailable = FormatUtils.formatFileSize(applicationContext, sumAvailable)
                    val size = sAvailable!!.replace("B", "").replace(" ", "")
                    getSizeTextView(activity)!!.setText(getString(R.string.da, size, total))
                }
            }
        })
        CommonUtils.log("DownloadActivity initComponent s4")
    }

}
