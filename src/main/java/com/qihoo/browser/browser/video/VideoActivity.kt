/*
 * Shows the saved watched videos from the local database, ordered by time, in a RecyclerView with
 * two header rows: a large title and an inflated header that holds a download entry. From the list
 * the user can open, share, copy the source link of, or delete videos. loadVideos fills the shared
 * `videos` list and the `totalCount` counter, which VideoListAdapter renders. The click handlers
 * switch between a normal mode and an edit mode, which is kept in the adapter's isEditMode flag;
 * in edit mode, row taps flip each video's checked flag and keep selectedCount and the bottom-bar
 * buttons in step. Delete paths remove entries from `videos`, adjust totalCount and then call
 * showEmptyView or showListView, which are exact opposites of each other.
 */
package com.qihoo.browser.browser.video

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import android.widget.ToggleButton
import com.doria.busy.BusyTaskHelper
import com.doria.executor.ExecutorBuilder
import com.doria.flow.bindLifecycle
import com.doria.flow.runOnMain
import com.doria.image.ImageLoader
import com.doria.pipe.Pipe
import com.doria.pipe.PipeContext
import com.qihoo.browser.AppContext
import com.qihoo.browser.BrowserActivity
import com.qihoo.browser.ViewIds
import com.qihoo.browser.MainApplication
import com.qihoo.browser.activity.ActivityBase
import com.qihoo.browser.browser.download.ui.DownloadItemRightBtn
import com.qihoo.browser.browser.download.ui.DownloadLayoutManager
import com.qihoo.browser.browser.download.ui.DownloadScrollChecker
import com.qihoo.browser.browser.share.ShareHelper
import com.qihoo.browser.browser.share.ShareImageSaver
import com.qihoo.browser.coffer.DividerItemDecoration
import com.qihoo.browser.coffer.EmptyAnimView
import com.qihoo.browser.coffer.ListPreference
import com.qihoo.browser.coffer.ScrollTouchHelper
import com.qihoo.browser.dialog.DialogUtil
import com.qihoo.browser.dialog.OnOptionClickListener
import com.qihoo.browser.dialog.OptionPopup
import com.qihoo.browser.dialog.SlideBaseDialog
import com.qihoo.browser.dotting.DottingUtil
import com.qihoo.browser.plugin.aidl.entity.ShareInfo
import com.qihoo.browser.theme.ThemeModeManager
import com.qihoo.browser.theme.models.ThemeModel
import com.qihoo.browser.util.BitmapDecoder
import com.qihoo.browser.util.ClipboardUtils
import com.qihoo.common.base.log.Logger
import com.qihoo.common.util.DisplayUtils
import com.qihoo.dao.DaoCenter
import com.qihoo.dao.gen.VideoModel
import com.qihoo.dao.gen.VideoModelDao
import com.qihoo.lucifer.BaseQuickAdapter
import com.qihoo.lucifer.BaseViewHolder
import com.qihoo360.newsvideoplayer.util.TimeFormatUtils
import com.truefruit.browser.R
import reform.util.DensityUtils
import reform.util.ScreenUtils
import reform.util.ToastUtils
import reform.util.WindowStyleUtils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs

/**
 * Activity whose single onClick dispatches on view id for the back, edit, finish, delete,
 * select-all, clear-all and download-entry views.
 */
class VideoActivity : ActivityBase(), View.OnClickListener {

    /**
     * Number of videos whose checked flag is set while in edit mode. enterEditMode and
     * exitEditMode reset it to 0, and the delete button shows it as "(n)" when it is above 0.
     */
    private var selectedCount = 0
    /**
     * Created in onCreate before any header is added; the rest of the class reaches it through
     * safe calls or non-null asserts.
     */
    private var adapter: VideoListAdapter? = null

    private var downloadPreference: ListPreference? = null
    private var headerView: View? = null
    private var layoutManager: DownloadLayoutManager? = null
    private var itemTouchListener: ScrollTouchHelper? = null
    /**
     * Passed to VideoListAdapter at creation. After that it is only changed in place with clear,
     * addAll, remove and removeAt, each followed by an adapter refresh.
     */
    private var videos: MutableList<VideoModel> = ArrayList()
    /**
     * Video count. loadVideos sets it from the query size, and the delete dialogs lower it as soon
     * as the user confirms. The select-all state compares selectedCount with it, and the delete
     * paths use it to choose the empty or list view.
     */
    private val totalCount = AtomicInteger(0)
    /**
     * Thumbnail target size in pixels, 103 by 56 dp. Rows decode at this size; sharing uses only
     * the height, on both sides.
     */
    private val thumbWidth = DensityUtils.dp2px(AppContext.getApplication(), 103f)
    private val thumbHeight = DensityUtils.dp2px(AppContext.getApplication(), 56f)
    /**
     * Last ACTION_DOWN position inside the RecyclerView. The intercept listener writes it and the
     * long-press popup reads it.
     */
    private val touchPoint = Point()

    /**
     * Builds the list, headers and listeners, applies day or night colors and sets the button
     * labels. It then enters normal mode and starts the load. The adapter must exist before
     * headers are added, and the inflated header must exist before downloadPreference is looked up
     * in it.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.aw)

        findViewById<TextView>(ViewIds.back).setOnClickListener(this)
        val titleTv = findViewById<TextView>(com.bun.miitmdid.R.id.title)
        titleTv.setText(R.string.wl)
        findViewById<RecyclerView>(ViewIds.video_watch_list).run {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
        }
        val context: Context = this
        // The same 60 dp height sizes the title header row and drives the toolbar title fade in
        // the scroll listener.
        val headerHeight = DisplayUtils.dp2px(context, 60f)
        layoutManager = DownloadLayoutManager(findViewById(ViewIds.video_watch_list), headerHeight)
        findViewById<RecyclerView>(ViewIds.video_watch_list).layoutManager = layoutManager
        adapter = VideoListAdapter(videos)
        adapter!!.setHeaderAndEmpty(true)
        // First header row: a large bold title. As it scrolls away, the toolbar title fades in.
        val titleHeaderView = TextView(context).apply {
            setText(R.string.wl)
            textSize = 28f
            gravity = Gravity.CENTER_VERTICAL
            setTypeface(null, Typeface.BOLD)
            val headerParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight).apply {
                leftMargin = DisplayUtils.dp2px(context, 20f)
                bottomMargin = DisplayUtils.dp2px(context, 4f)
            }
            layoutParams = headerParams
        }
        adapter!!.addHeaderView(titleHeaderView)
        // Second header row, inflated with no parent. It holds the download entry preference and
        // the tip text found below.
        headerView = LayoutInflater.from(context).inflate(R.layout.av, null)
        adapter?.addHeaderView(headerView)
        findViewById<RecyclerView>(ViewIds.video_watch_list).run {
            addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
                // Always returns false, so the touch still reaches the rows; the listener only
                // records where the finger went down.
                override fun onInterceptTouchEvent(rv: RecyclerView, event: MotionEvent): Boolean {
                    // remember where the finger went down to place the option popup there
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        touchPoint.set(event.x.toInt(), event.y.toInt())
                    }
                    return false
                }
            })
        }
        adapter?.setOnItemChildClickListener(itemClickListener)
        adapter?.setOnItemChildLongClickListener(itemLongClickListener)
        findViewById<RecyclerView>(ViewIds.video_watch_list).adapter = adapter
        downloadPreference = headerView!!.findViewById<ListPreference>(R.id.jr)
        val empty_download_tip = headerView!!.findViewById<TextView>(R.id.jt)
        // This scroll checker is the RecyclerView's touch listener while there are videos.
        // showEmptyView removes it and showListView sets it again.
        itemTouchListener = DownloadScrollChecker.create(findViewById<RecyclerView>(ViewIds.video_watch_list), null)
        findViewById<RecyclerView>(ViewIds.video_watch_list).setOnTouchListener(itemTouchListener)
        findViewById<RecyclerView>(ViewIds.video_watch_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Once the first visible position is past 0, the title header row is fully off
                // screen, so the toolbar title is fully opaque.
                if (layoutManager!!.findFirstVisibleItemPosition() > 0) {
                    titleTv.alpha = 1F
                } else {
                    // fade the title in while the big header scrolls away
                    val child = recyclerView.getChildAt(0)
                    val top = abs(child.top)
                    // Example: with a 180 px header (60 dp at density 3) and the first child at
                    // top -90, alpha is 90 / 180 = 0.5; at top 0 the title is invisible.
                    val alpha = top.toFloat() / headerHeight
                    titleTv.alpha = alpha
                }
            }
        })

        // Night mode and day mode choose different colors and a different icon for the download
        // entry. Only the day branch adds the divider decoration, registered with both the scroll
        // checker and the RecyclerView, so dividers appear only when the screen opens in day mode.
        ThemeModeManager.getInstance().run {
            if (isNightMode) {
                titleHeaderView.setTextColor(resources.getColor(R.color.ja))
                downloadPreference?.setLeftIcon(resources.getDrawable(R.drawable.b42))
                empty_download_tip.setTextColor(Color.parseColor("#164379"))
            } else {
                titleHeaderView.setTextColor(resources.getColor(R.color.j_))
                downloadPreference?.setLeftIcon(resources.getDrawable(R.drawable.b41))
                empty_download_tip.setTextColor(Color.parseColor("#2D85f0"))

                val divider = DividerItemDecoration()
                itemTouchListener!!.addDecor(divider)
                findViewById<RecyclerView>(ViewIds.video_watch_list).addItemDecoration(divider)
            }
        }
        downloadPreference?.setTitle(R.string.n9)
        // The click arrives in onClick, where it is ignored while in edit mode.
        downloadPreference?.setOnClickListener(this)
        downloadPreference?.setArrowVisible(false)
        // Each bottom-bar button below gets its label and routes its click to this activity's
        // onClick.
        findViewById<TextView>(ViewIds.edit).setText(R.string.p6)
        findViewById<TextView>(ViewIds.edit).setOnClickListener(this)

        findViewById<TextView>(ViewIds.finish).setText(R.string.p0)
        findViewById<TextView>(ViewIds.finish).setOnClickListener(this)

        findViewById<TextView>(ViewIds.delete).setText(R.string.p5)
        findViewById<TextView>(ViewIds.delete).setOnClickListener(this)

        findViewById<TextView>(ViewIds.select_all).setText(R.string.p9)
        findViewById<TextView>(ViewIds.select_all).setOnClickListener(this)

        findViewById<TextView>(ViewIds.del_all).setText(R.string.rv)
        findViewById<TextView>(ViewIds.del_all).setOnClickListener(this)

        // Sets the bar to its normal layout. The adapter's isEditMode starts false, so the reset
        // block inside exitEditMode does nothing here.
        exitEditMode()

        // The list stays empty until the asynchronous query finishes.
        loadVideos()
    }

    /**
     * Handles taps on the share button, and on row views whose tag is a VideoModel. convert sets
     * that tag on the list_item view of each row.
     */
    private val itemClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
            if (view.id == R.id.ye) {
                // A position past the end of adapter data returns without sharing or logging.
                if (i >= adapter.data.size) {
                    return
                }
                var video = adapter.data.get(i) as VideoModel
                shareVideo(video)
                val params = HashMap<String, String>()
                params.put("type", "alllist")
                // Analytics event for a share from the full list.
                DottingUtil.onEvent("myvideo_share_clk", params)

                return
            }

            if (view.tag is VideoModel) {
                val video = view.tag as VideoModel

                // Edit mode: flip the video's checked flag and move selectedCount with it, then
                // update the delete button's enabled state and label and the select-all icon.
                // Example: with 3 videos, checking two gives selectedCount 2 and a label ending in
                // "(2)". The select-all call passes true because 2 != 3.
                if (this@VideoActivity.adapter?.isEditMode == true) {
                    video.checked = !video.checked
                    if (video.checked) {
                        selectedCount++
                    } else {
                        selectedCount--
                    }
                    val enable = selectedCount > 0
                    val deleteView = findViewById<TextView>(ViewIds.delete)
                    setViewEnabled(deleteView, enable)
                    if (selectedCount > 0) {
                        findViewById<TextView>(ViewIds.delete).run {
                            text = (resources.getString(R.string.p5) + "(" + selectedCount + ")")
                        }
                    } else {
                        findViewById<TextView>(ViewIds.delete).setText(R.string.p5)
                    }
                    // Passes false only when every video is checked; that sets the select-all
                    // view's selected flag.
                    setSelectAllState(selectedCount != totalCount.get())

                    // The row toggle does not take taps itself, so on a row tap it is flipped here
                    // to match video.checked.
                    if (view.id == com.bun.miitmdid.R.id.list_item) {
                        val toggle = view.findViewById<ToggleButton>(R.id.y7)
                        toggle.toggle()
                    }
                } else {
                    var url = video.url
                    val uri = Uri.parse(url)
                    val scheme = uri.getScheme()
                    if (TextUtils.isEmpty(scheme)) {
                        url = "http://$url"
                    } else if (!"http".equals(scheme, ignoreCase = true)
                            && !"https".equals(scheme, ignoreCase = true)
                            && !"file".equals(scheme, ignoreCase = true)
                    ) {
                        ToastUtils.getInstance().show(this@VideoActivity, R.string.ajr)
                        return
                    }

                    openInBrowser(url)
                }
            }
        }
    }

    /**
     * Long-press works only outside edit mode. It returns true when the popup is shown, so the
     * press is consumed, and false in every other case.
     */
    private val itemLongClickListener = object : BaseQuickAdapter.OnItemChildLongClickListener {
        override fun onItemChildLongClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int): Boolean {
            val videoAdapter = this@VideoActivity.adapter
            if (videoAdapter != null && !videoAdapter.isEditMode) {
                if (i >= adapter.data.size) {
                    return false
                }
                // Window coordinates of the pressed view, used for the popup's vertical position.
                val localPosition = IntArray(2)
                view.getLocationInWindow(localPosition)

                val optionPopupWindow = OptionPopup(this@VideoActivity)
                // An item that is not a VideoModel returns false, and no popup is shown.
                val item: VideoModel = adapter.data[i] as? VideoModel ?: return false
                // option ids: 10003 delete, 10004 multi-select, 10005 copy link
                optionPopupWindow.addOption(R.string.iq, 10003)
                // The copy-link option is offered only when the video has a non-empty sourceUrl.
                if (!item.sourceUrl.isNullOrEmpty()) {
                    optionPopupWindow.addOption(R.string.ala, 10005)
                }
                optionPopupWindow.addOption(R.string.lf, 10004)
                optionPopupWindow.setOnOptionClickListener(object : OnOptionClickListener {
                    override fun onOptionClick(value: Int, tag: Any?) {
                        when (value) {
                            10003 -> {
                                showDeleteItemDialog(item)
                            }
                            10004 -> {
                                // Enters edit mode and then replays a tap on the pressed view, so
                                // that row becomes the first checked item and selectedCount is 1.
                                val currentAdapter = this@VideoActivity.adapter
                                if (currentAdapter != null && !currentAdapter.isEditMode) {
                                    enterEditMode()
                                    itemClickListener.onItemChildClick(adapter, view, i)
                                }
                            }
                            10005 -> {
                                val url = item.sourceUrl
                                if (!TextUtils.isEmpty(url)) {
                                    ClipboardUtils.copy(this@VideoActivity, url)
                                    ToastUtils.getInstance().show(this@VideoActivity, R.string.akt)
                                }
                            }
                            else -> {

                            }
                        }
                    }
                })
                // The x position always comes from the touch point. The y position is the view's
                // window top, or the touch y when that top is 0.
                optionPopupWindow.showAt(touchPoint.x, if (localPosition[1] == 0) touchPoint.y else localPosition[1])
                return true
            }
            return false
        }
    }

    /**
     * Decodes the stored thumbnail within thumbHeight on both sides and falls back to a bundled
     * drawable when decoding yields null. ShareImageSaver hands back a file path, and the callback
     * builds a ShareInfo from the video's url and title, formatted share text and share type 8.
     * The share itself is posted 400 ms later.
     */
    private fun shareVideo(video: VideoModel) {
        val bitmap = loadVideoBitmap(video, thumbHeight, thumbHeight)
        val shareImage = bitmap ?: BitmapFactory.decodeResource(resources, R.drawable.uy)
        ShareImageSaver.save(shareImage) { path: String ->
            val content = getString(R.string.ad4, video.title)
            val info = ShareInfo()
            info.mUrl = video.url
            info.mOriginalUrl = video.url
            info.mImgPath = path
            info.mShareType = 8
            info.mTitle = video.title
            info.mContent = content
            BusyTaskHelper.postDelayed(400L, this@VideoActivity) {
                ShareHelper.share(info)
            }
        }
    }

    /**
     * Confirms and deletes one video. On the positive button it leaves edit mode, lowers
     * totalCount at once and starts the database delete with the video as its parameter. Removing
     * the video from the list, refreshing the adapter and showing the toast happen in the
     * main-thread continuation after the DAO step. The empty or list view is chosen right away
     * from the already lowered count. Any other button only dismisses the dialog.
     */
    private fun showDeleteItemDialog(video: VideoModel) {
        val msg = getString(R.string.iz)
        DialogUtil.showDialog(this, 2, R.string.a3y, msg, object : SlideBaseDialog.DialogClickListener {
            override fun onClick(dialog: SlideBaseDialog, which: Int) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    exitEditMode()
                    totalCount.set(totalCount.get() - 1)

                    DaoCenter.getInstance().videoDao.deleteVideo()
                        .next(Pipe({ _: PipeContext<Unit>, _: Int ->
                            videos.remove(video)
                            adapter?.notifyDataSetChanged()
                            ToastUtils.getInstance().show(AppContext.getApplication(), R.string.j0)
                        }).runOnMain())
                        .param(video)

                    if (totalCount.get() == 0) {
                        showEmptyView()
                    } else {
                        showListView()
                    }
                }
                dialog.dismiss()
            }
        })
    }

    /**
     * Writes only when the state changes. A disabled view is dimmed to alpha 0.3 and an enabled
     * view is restored to 1.0.
     */
    private fun setViewEnabled(view: View, enabled: Boolean) {
        if (view.isEnabled != enabled) {
            view.isEnabled = enabled
            view.alpha = if (enabled) 1.0f else 0.3f
        }
    }

    /**
     * Sets only the checked flags; callers refresh the adapter and update selectedCount
     * themselves.
     */
    private fun setAllSelected(selected: Boolean) {
        for (v in videos) {
            v.checked = selected
        }
    }

    /**
     * Passing true clears the select-all view's selected flag and shows the select icon. Passing
     * false sets the flag and shows the night or day variant of the other icon.
     */
    private fun setSelectAllState(isSelect: Boolean) {
        val selectAll = findViewById<TextView>(ViewIds.select_all) ?: return
        selectAll.isSelected = !isSelect
        if (isSelect) {
            selectAll.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.a6u, 0, 0)
        } else {
            val nightModeOpen = ThemeModeManager.getInstance().isNightMode
            if (nightModeOpen) {
                selectAll.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.a6w, 0, 0)
            } else {
                selectAll.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.a6v, 0, 0)
            }
        }
    }

    /**
     * Returns true when the select-all view's selected flag is clear, which is the state after
     * setSelectAllState(true).
     */
    private fun isAllSelected(): Boolean {
        val selectAll = findViewById<TextView>(ViewIds.select_all)
        return !selectAll.isSelected
    }

    /**
     * Walks backwards so removeAt never shifts an index not yet visited. Checked videos leave
     * `videos` and are returned in reverse order. Example: with indexes 1 and 3 checked out of 5,
     * it removes 3 and then 1 and returns [v3, v1].
     */
    private fun takeSelectedVideos(): List<VideoModel> {
        val result = ArrayList<VideoModel>()
        var i = videos.size
        while (i > 0) {
            i--
            if (videos.get(i).checked) {
                result.add(videos.removeAt(i))
            }
        }
        return result
    }

    /**
     * Queries every video ordered by time and records the count in totalCount. It then replaces
     * the contents of `videos`, refreshes the adapter and shows the empty or list view. The flow
     * is bound to this activity through ExecutorBuilder and started by param(null).
     */
    fun loadVideos() {
        DaoCenter.getInstance().videoDao.query()
            .orderBy(VideoModelDao.Properties.Time)
            .asFlow()
            .map { data: List<VideoModel> ->
                totalCount.set(data.size)
                data
            }
            .map { data: List<VideoModel> -> data }
            .map { result: List<VideoModel> ->
                videos.clear()
                videos.addAll(result)
                adapter?.notifyDataSetChanged()
                if (videos.size == 0) {
                    showEmptyView()
                } else {
                    showListView()
                }
            }
            .onMain()
            .bindLifecycle(ExecutorBuilder().bind(this))
            .param(null)
    }

    /**
     * Empty state: disables edit and clear-all, shows and starts the empty animation, hides the
     * header's download row and tip, and detaches the scroll touch listener and layout scrolling.
     * showListView reverses each of these steps, so the two must be changed together.
     */
    private fun showEmptyView() {
        val editView = findViewById<TextView>(ViewIds.edit)
        setViewEnabled(editView, false)
        val delAllView = findViewById<TextView>(ViewIds.del_all)
        setViewEnabled(delAllView, false)
        findViewById<EmptyAnimView>(ViewIds.empty_anim_view).run {
            visibility = View.VISIBLE
            startAnim()
        }
        headerView?.run {
            val downloadPreference = findViewById<View>(R.id.js)
            downloadPreference.visibility = View.GONE
            val empty_download_tip = findViewById<View>(R.id.jt)
            empty_download_tip.visibility = View.GONE
        }
        findViewById<RecyclerView>(ViewIds.video_watch_list).run {
            setOnTouchListener(null)
        }
        layoutManager?.setScrollEnabled(false)
    }

    private fun showListView() {
        val editView = findViewById<TextView>(ViewIds.edit)
        setViewEnabled(editView, true)
        val delAllView = findViewById<TextView>(ViewIds.del_all)
        setViewEnabled(delAllView, true)
        findViewById<EmptyAnimView>(ViewIds.empty_anim_view).run {
            visibility = View.GONE
            stopAnim()
        }
        headerView?.run {
            val downloadPreference = findViewById<View>(R.id.js)
            downloadPreference.visibility = View.VISIBLE
            val empty_download_tip = findViewById<View>(R.id.jt)
            empty_download_tip.visibility = View.VISIBLE
        }
        findViewById<RecyclerView>(ViewIds.video_watch_list).run {
            setOnTouchListener(itemTouchListener)
        }
        layoutManager?.setScrollEnabled(true)
    }

    /**
     * The message embeds selectedCount. On confirm, the selected videos must be taken before
     * exitEditMode, because exitEditMode unchecks every video and resets the count; in the other
     * order nothing would be removed. The visible refresh comes from exitEditMode, which notifies
     * the adapter as it leaves edit mode. After that totalCount drops by the number removed and
     * the DAO deletes them, with an empty continuation.
     */
    private fun confirmDeleteSelected() {
        val msg = getString(R.string.gg, selectedCount.toString() + "")
        DialogUtil.showDialog(this, 2, R.string.a3y, msg, object : SlideBaseDialog.DialogClickListener {
            override fun onClick(dialog: SlideBaseDialog, which: Int) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    val toDelete = takeSelectedVideos()
                    exitEditMode()
                    totalCount.set(totalCount.get() - toDelete.size)
                    DaoCenter.getInstance().videoDao.deleteVideos()
                        .next(Pipe({ _: PipeContext<Unit>, _: Unit -> }).runOnMain())
                        .param(toDelete)
                    if (totalCount.get() == 0) {
                        showEmptyView()
                    } else {
                        showListView()
                    }
                }
                dialog.dismiss()
            }
        })
    }

    /**
     * Clears every video after confirmation. The continuation runs on the main thread, is bound to
     * this activity, and shows a toast, empties `videos`, refreshes and switches to the empty
     * view.
     */
    private fun confirmClearAll() {
        val msg = getString(R.string.gd)
        DialogUtil.showDialog(this, 2, R.string.rw, msg, object : SlideBaseDialog.DialogClickListener {
            override fun onClick(dialog: SlideBaseDialog, which: Int) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    DaoCenter.getInstance().videoDao.deleteAllVideos()
                        .next(Pipe({ _: PipeContext<Unit>, _: Unit ->
                            ToastUtils.getInstance().show(AppContext.getApplication(), R.string.j0)
                            videos.clear()
                            adapter?.notifyDataSetChanged()
                            showEmptyView()
                        }).bindLifecycle(ExecutorBuilder().bind(this@VideoActivity)).runOnMain())
                        .param(null)
                }
                dialog.dismiss()
            }
        })
    }

    /**
     * Back, edit, finish, delete-selected, select-all, clear-all and the download entry are each
     * matched by id.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.gl) {
            onBackPressed()
        } else if (id == R.id.zp) {
            enterEditMode()
        } else if (id == R.id.hh) {
            exitEditMode()
        } else if (id == R.id.hg) {
            confirmDeleteSelected()
        } else if (id == R.id.hf) {
            // Select-all toggles. If the view's selected flag is clear, every video is checked,
            // selectedCount becomes totalCount and setSelectAllState(false) sets the flag. On the
            // next tap the flag is set, so every video is unchecked, the count becomes 0 and the
            // flag is cleared.
            setAllSelected(isAllSelected())
            adapter?.notifyDataSetChanged()
            selectedCount = if (isAllSelected()) totalCount.get() else 0
            val enable = selectedCount > 0
            val deleteView = findViewById<TextView>(ViewIds.delete)
            setViewEnabled(deleteView, enable)
            findViewById<TextView>(ViewIds.delete)?.run {
                if (selectedCount > 0) {
                    text = resources.getString(R.string.p5) + "(" + selectedCount + ")"
                } else {
                    setText(R.string.p5)
                }
            }
            setSelectAllState(!isAllSelected())

        } else if (id == R.id.a2v) {
            confirmClearAll()
        } else if (id == R.id.jr) {
            // The download entry is dimmed and ignored while editing. Otherwise it logs an event
            // and opens VideoDownloadActivity.
            if (adapter?.isEditMode == true) {
                return
            }
            DottingUtil.onEvent("myvideo_download_clk")
            startActivity(Intent(this, VideoDownloadActivity::class.java))
        }
    }

    /**
     * Dims the download entry, turns on the adapter flag and redraws so the rows show their
     * toggles. It swaps the edit/clear bar for the finish, delete and select-all buttons. It then
     * resets the selection to 0, which leaves delete disabled with its plain label.
     */
    fun enterEditMode() {
        downloadPreference?.alpha = 0.3F
        adapter?.isEditMode = true
        adapter?.notifyDataSetChanged()
        findViewById<LinearLayout>(ViewIds.edit_del_layout).run {
            visibility = View.GONE
        }
        findViewById<TextView>(ViewIds.finish).run {
            visibility = View.VISIBLE
        }
        findViewById<TextView>(ViewIds.delete).run {
            visibility = View.VISIBLE
        }
        findViewById<TextView>(ViewIds.select_all).run {
            visibility = View.VISIBLE
        }
        setSelectAllState(true)
        selectedCount = 0
        val enable = selectedCount > 0
        val deleteView = findViewById<TextView>(ViewIds.delete)
        setViewEnabled(deleteView, enable)
        findViewById<TextView>(ViewIds.delete).run {
            if (selectedCount > 0) {
                text = resources.getString(R.string.p5) + "(" + selectedCount + ")"
            } else {
                setText(R.string.p5)
            }
        }
    }

    /**
     * Restores the normal bar. The list work runs only when the adapter was in edit mode: reset
     * the count, clear the flag, uncheck everything and redraw. Calling it when not editing
     * changes only the bar.
     */
    fun exitEditMode() {
        downloadPreference?.alpha = 1F
        findViewById<LinearLayout>(ViewIds.edit_del_layout).run {
            visibility = View.VISIBLE
        }
        findViewById<TextView>(ViewIds.finish).run {
            visibility = View.INVISIBLE
        }
        findViewById<TextView>(ViewIds.delete).run {
            visibility = View.INVISIBLE
        }
        findViewById<TextView>(ViewIds.select_all).run {
            visibility = View.INVISIBLE
        }
        adapter?.run {
            if (this.isEditMode) {
                selectedCount = 0
                this.isEditMode = false
                setAllSelected(false)
                this.notifyDataSetChanged()
            }
        }
    }

    /**
     * An open SlideBaseDialog gets the back press first. Next, edit mode is exited instead of
     * closing the screen. Only then does the default back handling run.
     */
    override fun onBackPressed() {
        if (SlideBaseDialog.intercept(this)) {
            return
        }
        adapter?.run {
            if (this.isEditMode) {
                exitEditMode()
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * In landscape and not fullscreen, the rows are redrawn so convert applies the new theme
     * colors. Then the bottom-bar buttons and their container are recolored for night or day mode.
     */
    override fun onThemeChanged(curModel: ThemeModel) {
        super.onThemeChanged(curModel)
        if (ScreenUtils.isLandscape(this) && !WindowStyleUtils.isFullScreen(window, this)) {
            adapter?.notifyDataSetChanged()
        }
        if (curModel.isNightMode()) {
            findViewById<TextView>(ViewIds.edit)?.run {
                setTextColor(resources.getColor(R.color.ja))
                setBackgroundResource(R.drawable.ck)
            }
            findViewById<TextView>(ViewIds.delete)?.run {
                setTextColor(resources.getColor(R.color.j0))
                setBackgroundResource(R.drawable.ck)
                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.a6z, 0, 0)
            }
            findViewById<TextView>(ViewIds.select_all)?.run {
                setTextColor(resources.getColorStateList(R.color.vl))
                setBackgroundResource(R.drawable.ck)
            }
            findViewById<TextView>(ViewIds.finish)?.run {
                setTextColor(resources.getColorStateList(R.color.v_))
                setBackgroundResource(R.drawable.ck)
            }
            findViewById<TextView>(ViewIds.del_all)?.run {
                setTextColor(resources.getColor(R.color.ja))
                setBackgroundResource(R.drawable.ck)
            }
            findViewById<View>(ViewIds.history_edit_container)?.run {
                setBackgroundResource(R.color.i_)
            }
        } else {
            findViewById<TextView>(ViewIds.edit)?.run {
                setTextColor(resources.getColor(R.color.j_))
                setBackgroundResource(R.drawable.cj)
            }
            findViewById<TextView>(ViewIds.delete)?.run {
                setTextColor(resources.getColor(R.color.iz))
                setBackgroundResource(R.drawable.cj)
                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.a6y, 0, 0)
            }
            findViewById<TextView>(ViewIds.select_all)?.run {
                setTextColor(resources.getColorStateList(R.color.vk))
                setBackgroundResource(R.drawable.cj)
            }
            findViewById<TextView>(ViewIds.finish)?.run {
                setTextColor(resources.getColorStateList(R.color.v9))
                setBackgroundResource(R.drawable.cj)
            }
            findViewById<TextView>(ViewIds.del_all)?.run {
                setTextColor(resources.getColor(R.color.j_))
                setBackgroundResource(R.drawable.cj)
            }
            findViewById<View>(ViewIds.history_edit_container)?.run {
                setBackgroundResource(R.color.i9)
            }
        }
    }

    /**
     * Opens the URL in a new tab of BrowserActivity through the shortcut action, passing this
     * app's package name and an internal-source tag, and then finishes this screen. If starting
     * the activity throws, the trace is printed and this screen stays open.
     */
    private fun openInBrowser(url: String) {
        try {
            val intentInsertUrl = Intent(this, BrowserActivity::class.java)
            intentInsertUrl.action = "com.qihoo.browser.action.SHORTCUT2"
            val app: MainApplication? = AppContext.getApplication()
            intentInsertUrl.putExtra(
                    "com.android.browser.application_id",
                    app?.packageName
            )
            intentInsertUrl.putExtra("create_new_tab", true)
            intentInsertUrl.putExtra("internal_source", "internal_source_other")
            intentInsertUrl.data = Uri.parse(url)
            startActivity(intentInsertUrl)
            finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Decodes the thumbnail bytes stored on the video, sampled to w by h. It returns null when
     * there is no thumbnail, or when decoding throws or runs out of memory; both failures are
     * logged.
     */
    private fun loadVideoBitmap(video: VideoModel, w: Int, h: Int): Bitmap? {

        var bitmap: Bitmap? = null
        val data = video.thumbnail
        if (data != null) {
            try {
                bitmap = BitmapDecoder.decodeSampledBitmap(
                        data,
                        0,
                        data.size,
                        w,
                        h
                )
            } catch (e: Exception) {
                Logger.error("VideoActivity", "loadVideoBitmap", e)
            } catch (oom: OutOfMemoryError) {
                Logger.error("VideoActivity", "loadVideoBitmap oom", oom)
            }
        }
        return bitmap
    }

    /**
     * Inner class, so it can use the activity's resources, thumbnail sizes and loadVideoBitmap. It
     * binds one row per VideoModel.
     */
    inner class VideoListAdapter(data: MutableList<VideoModel>) : BaseQuickAdapter<VideoModel, BaseViewHolder>
    (R.layout.qt, data) {

        /**
         * Read by convert and by the activity; the activity switches it on entering and leaving
         * edit mode.
         */
        @JvmField
        var isEditMode: Boolean = false

        /**
         * Applies theme colors, the date, title, edit-mode visibility, checked state, duration,
         * thumbnail and share button. Every view is set in both branches so a recycled row never
         * keeps an earlier video's state.
         */
        override fun convert(helper: BaseViewHolder, video: VideoModel) {
            val listItem = helper.getView<View>(com.bun.miitmdid.R.id.list_item)
            val selectBtn = helper.getView(R.id.y7) as ToggleButton
            val previewBtn = helper.getView(R.id.y8) as ImageView
            val title = helper.getView(R.id.g9) as TextView
            val duration = helper.getView(R.id.yy) as TextView
            val shareBtn = helper.getView(R.id.ye) as DownloadItemRightBtn
            val fromView = helper.getView(R.id.yk) as TextView
            // Clicks on the row, the toggle and the share button are routed to itemClickListener.
            helper.addOnClickListener(com.bun.miitmdid.R.id.list_item, R.id.y7, R.id.ye)

            ThemeModeManager.getInstance().run() {
                if (isNightMode) {
                    previewBtn.alpha = 0.5f
                    selectBtn.setBackgroundResource(R.drawable.ip)
                    fromView.setTextColor(this@VideoActivity.resources.getColor(R.color.jo))
                    title.setTextColor(this@VideoActivity.resources.getColor(R.color.ja))
                    listItem.setBackgroundResource(R.drawable.ck)
                    duration.setTextColor(this@VideoActivity.resources.getColor(R.color.ju))
                    shareBtn.setNightMode(true)
                } else {
                    previewBtn.alpha = 1.0f
                    fromView.setTextColor(this@VideoActivity.resources.getColor(R.color.jn))
                    selectBtn.setBackgroundResource(R.drawable.io)
                    title.setTextColor(this@VideoActivity.resources.getColor(R.color.j_))
                    listItem.setBackgroundResource(R.drawable.cj)
                    duration.setTextColor(this@VideoActivity.resources.getColor(R.color.jt))
                    shareBtn.setNightMode(false)
                }
            }

            val df = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
            // Formats video.time as epoch milliseconds in the "yyyy-MM-dd HH:mm" pattern.
            val date = df.format(Date(video.time))
            if (!TextUtils.isEmpty(date)) {
                fromView.text = date
                fromView.visibility = View.VISIBLE
            } else {
                fromView.visibility = View.GONE
            }

            // The toggle never takes taps itself. Its state comes from video.checked here and is
            // flipped by the row click handler.
            selectBtn.isClickable = false
            // itemClickListener reads the video back from this tag.
            listItem.tag = video
            // Falls back to the URL when the title is empty.
            title.text = if (TextUtils.isEmpty(video.title)) video.url else video.title

            val listSpace = helper.getView(R.id.x2) as Space
            val eye = helper.getView<View>(R.id.y_)
            // Edit mode shows the toggle and hides the spacer and the eye icon; normal mode does
            // the reverse.
            if (isEditMode) {
                selectBtn.visibility = View.VISIBLE
                listSpace.visibility = View.GONE
                eye.visibility = View.GONE
            } else {
                selectBtn.visibility = View.GONE
                listSpace.visibility = View.VISIBLE
                eye.visibility = View.VISIBLE
            }

            // The toggle mirrors video.checked on every bind, so a refresh after setAllSelected
            // updates all toggles.
            selectBtn.isChecked = video.checked

            // A duration of 0 or less hides the duration label.
            if (video.duration > 0) {
                duration.visibility = View.VISIBLE
                duration.text = TimeFormatUtils.formatDuration(video.duration)
            } else {
                duration.visibility = View.GONE
            }

            var key = if (!TextUtils.isEmpty(video.sourceUrl)) video.sourceUrl else video.url + "_" + video.duration
            ImageLoader.load(key) { url: String ->
                        loadVideoBitmap(video, thumbWidth, thumbHeight)
                    }
                    .placeholder(R.drawable.a_y)
                    .into(previewBtn)

            // The share button is shown only for a video with a non-empty url.
            if (!TextUtils.isEmpty(video.url)) {
                shareBtn.setVisibility(View.VISIBLE)
            } else {
                shareBtn.setVisibility(View.GONE)
            }

        }
    }
}
