/*
 * Shows a dialog that parses a torrent, lets the user pick which of its files to download, and
 * then starts the download. startParse shows the loading state and calls parseTorrent. On success,
 * the listener first builds the file tree with its initial selection, then showResult fills the
 * header, selection controls and list. On failure, showRetryPromptInternal shows a clickable retry
 * link that calls startParse again with the saved URL. Selection changes run as cancellable
 * background tasks that change the shared fileTree, and the download button turns the selected
 * file indexes into a comma-separated priority string.
 */
package com.qihoo.browser.browser.torrent

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.support.v4.util.ArraySet
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.doria.busy.BusyAsyncTask
import com.doria.busy.BusyTaskHelper
import com.qihoo.browser.browser.download.DownloadDotting
import com.qihoo.browser.browser.download.DownloadTaskHelper
import com.qihoo.browser.browser.download.ui.DownloadUtil
import com.qihoo.browser.browser.torrent.adaper.TorrentFileAdapter
import com.qihoo.browser.dialog.CustomDialog
import com.qihoo.browser.file.FileFilterManager
import com.qihoo.browser.settings.AppSettings
import com.qihoo.browser.theme.models.ThemeModel
import com.qihoo.browser.torrent.api.listener.ITorrentParseListener
import com.qihoo.browser.torrent.api.model.TorrentMetaResult
import com.qihoo.browser.torrent.api.model.TorrentTaskParams
import com.qihoo.browser.torrent.filetree.BencodeFileItem
import com.qihoo.browser.torrent.filetree.FileNode
import com.qihoo.browser.torrent.filetree.FilePriority
import com.qihoo.browser.torrent.filetree.FileTreeDepthFirstSearch
import com.qihoo.browser.torrent.filetree.TorrentContentFileTree
import com.qihoo.browser.torrent.filetree.TorrentContentFileTreeUtils
import com.qihoo.browser.util.BitmapSaver
import com.qihoo.browser.util.DrawableUtils
import com.qihoo.browser.util.SpannableBuilder
import com.qihoo.browser.util.ToastHelper
import com.qihoo.common.base.LogUtils
import com.truefruit.browser.R

import java.util.ArrayList
import java.util.Collections

import reform.util.ContextUtils

/**
 * Also acts as the click listener for its own buttons and as the adapter's callback for opening
 * and checking nodes. type is stored as dataType, and the values 1 and 2 decide which statistics
 * calls run and how the torrent URI is turned into a path.
 */
class TorrentParseDialog(
    context: Context,
    type: Int,
    torrentRefer: String,
    refer: String,
) : CustomDialog(context), View.OnClickListener, TorrentFileAdapter.Callback {

    companion object {
        private const val TAG = "TorrentParseDialog"
    }

    private val torrentRefer: String
    private val referSource: String
    /**
     * Compared only against 1 and 2; for any other value no DownloadDotting call runs and the
     * torrent URI is used as is.
     */
    val dataType: Int
    /**
     * Set by buildFileTree when a video file is found among the files it checks; only when true
     * does refreshHeaderInternal show the video-only checkbox.
     */
    private var hasSelectableFiles = false
    /**
     * Number of files buildFileTree selected or disabled; refreshHeaderInternal checks select-all
     * only when this equals the file list size.
     */
    private var selectedCount = 0
    private var selectedSize = 0L
    /**
     * Set when a parse fails and cleared when the retry link is clicked, so pressing cancel-parse
     * after a failure does not report a parse cancel.
     */
    private var parseAborted = false
    /**
     * Once true, a failure shown afterwards does not report onParseFail.
     */
    private var parseCancelled = false
    /**
     * Default true, so video files are preselected. buildFileTree forces it to false when the
     * result carries stored priorities.
     */
    private var selectVideoOnly = true
    /**
     * The value -1 means no task; the cancel helpers only act on ids above 0.
     */
    private var parseTaskId = -1
    private var selectTaskId = -1
    /**
     * Start of the timing window used for elapsed seconds in statistics; reset on failure and on
     * retry.
     */
    private var startTime = 0L
    private var tabUrl = ""
    private var tabTitle = ""

    /**
     * Root of the parsed file tree; all selection state lives in its nodes, and both background
     * selection tasks change it.
     */
    private var fileTree: TorrentContentFileTree? = null
    private var totalFileCount = 0
    /**
     * Folder whose children the list shows and whose name and size the header shows; navigation
     * moves it.
     */
    private var currentNode: TorrentContentFileTree? = null
    private var fileList: ArrayList<BencodeFileItem>? = null
    private var metaResult: TorrentMetaResult? = null
    private var loadingAnimator: ObjectAnimator? = null
    /**
     * The last URL passed to startParse, kept so the retry link can parse it again.
     */
    private var pendingUrl: String? = null

    private val loadingLayout: View
    private val resultLayout: View
    private val downloadContainer: View
    private val logoView: ImageView
    private val titleView: TextView
    private val sizeView: TextView
    private val loadingText: TextView
    private val fileListView: RecyclerView
    private val shadowView: View
    private val selectedCountView: TextView
    private val onlyVideoCheckBox: CheckBox
    private val selectAllCheckBox: CheckBox
    private val cancelButton: TextView
    private val cancelParseButton: TextView
    private val downloadButton: TextView
    private val selectSizeView: TextView
    private val adapter: TorrentFileAdapter

    init {
        this.dataType = type
        this.torrentRefer = torrentRefer
        this.referSource = refer
        setTitle(R.string.torrent_parse_dialog_title)
        resetVerticalMargin(0, 0)
        setBottomGone()
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_parse_torrent, null)
        addContentView(contentView)
        setCanceledOnTouchOutside(false)
        loadingLayout = contentView.findViewById(R.id.torrent_loading_ll)
        resultLayout = contentView.findViewById(R.id.torrent_result_fl)
        downloadContainer = contentView.findViewById(R.id.download_container)
        logoView = contentView.findViewById(R.id.torrent_logo_iv)
        titleView = contentView.findViewById(R.id.torrent_title_tv)
        sizeView = contentView.findViewById(R.id.torrent_size_tv)
        loadingText = contentView.findViewById(R.id.parse_loading_tv)
        fileListView = contentView.findViewById(R.id.torrent_file_list)
        shadowView = contentView.findViewById(R.id.shadow)
        selectedCountView = contentView.findViewById(R.id.select_torrent_count_tv)
        onlyVideoCheckBox = contentView.findViewById(R.id.select_only_video_tv)
        selectAllCheckBox = contentView.findViewById(R.id.select_all_tv)
        cancelButton = contentView.findViewById(R.id.cancel_tv)
        cancelParseButton = contentView.findViewById(R.id.cancel_parse_tv)
        downloadButton = contentView.findViewById(R.id.download_tv)
        selectSizeView = contentView.findViewById(R.id.select_size_tv)
        // The shadow only shows while scrolling with content both above and below
        fileListView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                shadowView.visibility = if (newState != RecyclerView.SCROLL_STATE_IDLE && fileListView.canScrollVertically(1)
                    && fileListView.canScrollVertically(-1)) View.VISIBLE else View.INVISIBLE
            }
        })
        selectAllCheckBox.setOnClickListener(this)
        onlyVideoCheckBox.setOnClickListener(this)
        downloadContainer.setOnClickListener(this)
        cancelButton.setOnClickListener(this)
        cancelParseButton.setOnClickListener(this)
        fileListView.setLayoutManager(LinearLayoutManager(context))
        adapter = TorrentFileAdapter(this)
        fileListView.setAdapter(adapter)
        // Set at construction, so a first parse is timed from when the dialog is created.
        startTime = System.currentTimeMillis()
    }

    /**
     * Returns this so it can be chained after the constructor; the values feed statistics and the
     * saved torrent record.
     */
    fun withTabInfo(curTabUrl: String, curTabTitle: String): TorrentParseDialog {
        tabUrl = curTabUrl
        tabTitle = curTabTitle
        return this
    }

    /**
     * Has an effect only if it is called before a parse result reaches buildFileTree, which reads
     * the flag to choose the initial selection.
     */
    fun setSelectVideoOnly(isSelectVideoOnly: Boolean) {
        selectVideoOnly = isSelectVideoOnly
    }

    /**
     * Runs after applyFileList has built fileTree and currentNode, because the header, selection
     * and list refreshes below read them.
     */
    private fun showResult(parseResult: TorrentMetaResult) {
        BusyTaskHelper.postToMain {
            loadingLayout.visibility = View.GONE
            loadingAnimator?.cancel()
            resultLayout.visibility = View.VISIBLE
            metaResult = parseResult
            // Saves the record with 0L as its time value; the download click later updates the
            // same record by sha1Hash.
            DownloadTaskHelper.saveTorrentRecord(parseResult.sha1Hash, parseResult.torrentUri, dataType, 0L, tabUrl, tabTitle, torrentRefer)
            if (ContextUtils.shouldShowTitleTips(mContext)) {
                setTitleBottomTips(
                    R.string.torrent_parse_title_tips,
                    *intArrayOf(
                        mContext.resources.getColor(R.color.title_tips_color_primary),
                        mContext.resources.getColor(R.color.title_tips_color_secondary),
                    ),
                )
            }
            // Order matters: the header uses selectedCount and currentNode, and the selection
            // refresh fills totalFileCount through getSelectedFileIndexes.
            refreshHeaderInternal()
            refreshSelectionStateInternal(false)
            refreshFileListInternal()
            if (!isShowing) show()
            // Elapsed time in seconds as a float, for example 2500 ms gives 2.5.
            val elapsed = (System.currentTimeMillis() - startTime) / 1000.0f
            if (2 == dataType) {
                DownloadDotting.onParseSuccess(tabUrl, tabTitle, elapsed)
            } else {
                if (1 == dataType) {
                    DownloadDotting.onTorrentFileParseSuccess(tabUrl, tabTitle, torrentRefer)
                }
            }
        }
    }

    /**
     * Turns a comma-separated string such as "4,0,4" into three FilePriority values. Empty pieces
     * are skipped, so "4,,0" gives two values. A non-numeric piece makes parseInt throw, and a
     * null or empty string returns null.
     */
    private fun parsePriorities(priorities: String?): Array<FilePriority>? {
        if (TextUtils.isEmpty(priorities)) return null
        val parts = priorities!!.split(",")
        val list = ArrayList<FilePriority>()
        for (priorityStr in parts) {
            if (!TextUtils.isEmpty(priorityStr)) {
                val value = Integer.parseInt(priorityStr)
                list.add(FilePriority(value))
            }
        }
        return list.toTypedArray()
    }

    /**
     * Switches the dialog back to the loading state and starts a new parse. restart only chooses
     * which statistics event is sent for dataType 2.
     */
    fun startParse(uri: String, restart: Boolean = false) {
        loadingLayout.visibility = View.VISIBLE
        resultLayout.visibility = View.GONE
        loadingText.text = context.getString(R.string.torrent_parsing)
        val drawable = resources.getDrawable(R.drawable.loading_progress)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        loadingText.setCompoundDrawables(drawable, null, null, null)
        // Animates the drawable's level from 0 to 10000 every 600 ms, looping without end at a
        // steady rate, until a result, failure, cancel or dismiss cancels it.
        loadingAnimator = ObjectAnimator.ofInt(drawable, "level", 0, 10000)
        loadingAnimator!!.duration = 600L
        loadingAnimator!!.repeatCount = ObjectAnimator.INFINITE
        loadingAnimator!!.interpolator = LinearInterpolator()
        loadingAnimator!!.start()
        if (!isShowing) show()
        // Kept before parsing so the retry link always has the URL of the latest attempt.
        pendingUrl = uri
        if (2 == dataType) {
            if (restart) {
                DownloadDotting.onParseRetry(tabUrl, tabTitle)
            } else {
                DownloadDotting.onParseStart()
            }
        }
        parseTorrent(uri)
    }

    /**
     * Any earlier parse task is cancelled first, so only the newest callback updates the dialog.
     */
    private fun parseTorrent(url: String) {
        cancelParseTask()
        parseTaskId = TorrentManager.parseTorrent(url, object : ITorrentParseListener {
            override fun onTorrentParseResult(result: TorrentMetaResult) {
                // Only code 0 with a non-null file list counts as success; every other result
                // shows the retry prompt.
                if (result.code == 0) {
                    LogUtils.Logger.log(TAG, "onTorrentParseResult info name=" + result.torrentName + ",info size=" + result.torrentSize)
                    if (result.fileList != null) {
                        val priorities = parsePriorities(result.filePriorities)
                        // Builds the tree inside the listener callback, before the UI work in
                        // showResult is posted.
                        applyFileList(result.fileList, priorities)
                        showResult(result)
                    } else {
                        LogUtils.Logger.log(TAG, "onTorrentParseResult info error, fileList is null")
                        showRetryPromptInternal()
                    }
                } else {
                    LogUtils.Logger.log(TAG, "onTorrentParseResult info error=" + result.message)
                    showRetryPromptInternal()
                }
            }
        })
    }

    /**
     * Pending parse and selection tasks are cancelled, so their callbacks don't touch a closed
     * dialog, and the loading animation stops.
     */
    override fun dismiss() {
        super.dismiss()
        loadingAnimator?.cancel()
        cancelParseTask()
        cancelSelectTask()
    }

    /**
     * Ids of 0 or below, such as the initial -1, are treated as no task.
     */
    private fun cancelParseTask() {
        if (parseTaskId > 0) {
            BusyTaskHelper.cancelTask(parseTaskId)
        }
    }

    private fun cancelSelectTask() {
        if (selectTaskId > 0) {
            BusyTaskHelper.cancelTask(selectTaskId)
        }
    }

    /**
     * Shows the failure text with a clickable retry span in place of the spinner; the view changes
     * run inside BusyTaskHelper.postToMain.
     */
    private fun showRetryPromptInternal() {
        // Set at once, outside the posted block, so a cancel click that comes before the block
        // runs still sees the failure.
        parseAborted = true
        BusyTaskHelper.postToMain {
            startTime = System.currentTimeMillis()
            loadingLayout.visibility = View.VISIBLE
            resultLayout.visibility = View.GONE
            loadingAnimator?.cancel()
            loadingText.setCompoundDrawables(null, null, null, null)
            val spannableString =
                SpannableBuilder.from(context.getString(R.string.torrent_parse_failed)).append(" ").append(context.getString(R.string.torrent_parse_retry)).setClickableSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // Clears the failure flag, restarts the timer and parses the saved URL
                        // again with restart set to true.
                        parseAborted = false
                        val url = pendingUrl
                        if (url != null) {
                            startTime = System.currentTimeMillis()
                            startParse(url, true)
                        }
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = Color.parseColor(if (isNightMode) "#164379" else "#2D85F0")
                        ds.isUnderlineText = false
                    }
                }).setSpanFlags(Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            loadingText.movementMethod = LinkMovementMethod.getInstance()
            loadingText.highlightColor = resources.getColor(R.color.link_highlight)
            loadingText.text = spannableString.build()
            if (!isShowing) show()
            // A failure after the user pressed cancel-parse is not reported.
            if (2 == dataType && !parseCancelled) {
                DownloadDotting.onParseFail(tabUrl, tabTitle)
            }
        }
    }

    /**
     * Stores the list, hands the priorities to the adapter and builds the tree, which sets
     * currentNode, hasSelectableFiles and selectedCount.
     */
    private fun applyFileList(files: ArrayList<BencodeFileItem>, priorities: Array<FilePriority>?) {
        fileList = files
        adapter.setFilePriorities(priorities)
        buildFileTree(files, priorities)
    }

    /**
     * Clears the adapter and refills it with the current folder's children. When there are no
     * children it calls notifyDataSetChanged itself so the cleared list is redrawn.
     */
    private fun refreshFileListInternal() {
        adapter.clearData()
        val children = getChildNodes(currentNode)
        if (children.isEmpty()) {
            adapter.notifyDataSetChanged()
        } else {
            adapter.addData(children)
        }
    }

    /**
     * Returns an empty list when the given node is null or a file.
     */
    private fun getChildNodes(node: TorrentContentFileTree?): MutableList<TorrentContentFileTree> {
        val result = ArrayList<TorrentContentFileTree>()
        if (node != null && currentNode != null && !node.isFile) {
            result.addAll(currentNode!!.children)
        }
        return result
    }

    /**
     * Recomputes the selected size and count from the tree and enables or dims the download
     * button. forceUpdate also resets the select-all and video-only checkboxes; a bulk selection
     * passes false so the checkbox the user just clicked stays as set.
     */
    private fun refreshSelectionStateInternal(forceUpdate: Boolean) {
        val tree = fileTree ?: return
        selectedSize = tree.selectedFileSize()
        val sizeStr = BitmapSaver.formatFileSize(selectedSize)
        // With nothing selected, the button is dimmed to 0.3 alpha and disabled, and the size
        // label is hidden.
        if (selectedSize > 0L) {
            downloadContainer.alpha = 1.0f
            downloadContainer.isEnabled = true
            selectSizeView.visibility = View.VISIBLE
            selectSizeView.text = context.getString(R.string.torrent_selected_size, sizeStr)
        } else {
            downloadContainer.alpha = 0.3f
            downloadContainer.isEnabled = false
            selectSizeView.visibility = View.GONE
        }
        // This call also refreshes totalFileCount, which updateSelectAllCheckBox compares against,
        // so it has to run first.
        val selectedFileCount = getSelectedFileIndexes().size
        if (forceUpdate) {
            updateSelectAllCheckBox(selectedFileCount)
        }
        updateSelectedCountText(selectedFileCount)
    }

    /**
     * Select-all is checked only when every file counts as selected, with disabled files counted
     * too. In every case the video-only box is cleared.
     */
    private fun updateSelectAllCheckBox(selectedCount: Int) {
        if (selectedCount == totalFileCount) {
            selectAllCheckBox.isChecked = true
            onlyVideoCheckBox.isChecked = false
        } else {
            if (selectedCount > 0) {
                selectAllCheckBox.isChecked = false
                onlyVideoCheckBox.isChecked = false
            } else {
                selectAllCheckBox.isChecked = false
                onlyVideoCheckBox.isChecked = false
            }
        }
    }

    /**
     * Hides the count label when nothing is selected; otherwise it shows the formatted count with
     * part of the text in the accent colour.
     */
    private fun updateSelectedCountText(selectedCount: Int) {
        if (selectedCount <= 0) {
            selectedCountView.visibility = View.GONE
        } else {
            val content = context.getString(R.string.torrent_selected_count, selectedCount)
            val spannable = SpannableString(content)
            val color = if (isNightMode) {
                context.resources.getColor(R.color.accent_night)
            } else {
                context.resources.getColor(R.color.accent_day)
            }
            // Colours the text from index 2 up to 3 characters before the end. For a 10-character
            // string that is characters 2 to 6. A formatted string shorter than 5 characters puts
            // end before start.
            val start = 2
            val end = content.length - 3
            spannable.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            selectedCountView.text = spannable
            selectedCountView.visibility = View.VISIBLE
        }
    }

    /**
     * Builds the tree and its first selection. Stored priorities win: each file with a non-zero
     * priority is disabled and counted, and any zero-priority video file marks the video filter as
     * useful. Without priorities, video files are selected when selectVideoOnly is set. Finally it
     * picks which folder to show first.
     */
    private fun buildFileTree(fileList: ArrayList<BencodeFileItem>, priorities: Array<FilePriority>?) {
        fileTree = TorrentContentFileTreeUtils.buildFileTree(fileList)
        val search = FileTreeDepthFirstSearch<TorrentContentFileTree>()
        var selectableFound = false
        var count = 0
        // Any stored priorities turn off video-only preselection, so refreshHeaderInternal falls
        // back to the select-all state.
        if (priorities != null && priorities.isNotEmpty()) {
            this.selectVideoOnly = false
            // Walks only indexes present in both arrays, for example 5 priorities and 3 files
            // check indexes 0 to 2.
            val limit = if (priorities.size > fileList.size) fileList.size else priorities.size
            var i = 0
            while (i < limit) {
                val node = search.find(fileTree, i)
                // A non-zero priority marks a file that is already chosen; it becomes DISABLED, so
                // the bulk and single selection handlers skip it.
                if (priorities[i].getPriority() != 0) {
                    if (node != null) {
                        node.priority = priorities[i]
                        node.select(TorrentContentFileTree.SelectState.DISABLED)
                        count++
                    }
                } else {
                    if (FileFilterManager.getInstance().isVideoFile(node?.name)) {
                        selectableFound = true
                    }
                }
                LogUtils.Logger.log(TAG, "i=$i, index=${node?.index}, name=${node?.name}, path=${node?.path}")
                i++
            }
        } else {
            // Without priorities, each file index is looked up in the tree by depth-first search.
            for (i in fileList.indices) {
                val node = search.find(fileTree, i)
                if (FileFilterManager.getInstance().isVideoFile(node?.name)) {
                    // When video-only is off, the first video found only records that the filter
                    // applies and the loop ends, so nothing is selected and count stays 0.
                    if (!selectVideoOnly) {
                        selectableFound = true
                        break
                    }
                    node.select(TorrentContentFileTree.SelectState.SELECTED)
                    count++
                    selectableFound = true
                }
            }
        }
        // Chooses the first folder shown. A single-file root is shown as is. A root holding
        // exactly one file keeps the root but takes the file's name. A root holding exactly one
        // folder opens that folder. Any other root is shown as is.
        if (fileTree!!.isFile) {
            currentNode = fileTree
        } else if (fileTree!!.childrenCount == 1) {
            val children = fileTree!!.children
            val first = children.elementAt(0)
            if (first.isFile) {
                currentNode = fileTree
                currentNode!!.name = first.name
            } else {
                currentNode = first
            }
        } else {
            currentNode = fileTree
        }
        hasSelectableFiles = selectableFound
        selectedCount = count
    }

    /**
     * Fills the title and size from currentNode and sets the two checkboxes to match the initial
     * selection made by buildFileTree.
     */
    private fun refreshHeaderInternal() {
        titleView.text = currentNode!!.name
        sizeView.text = BitmapSaver.formatFileSize(currentNode!!.size())
        if (hasSelectableFiles) {
            onlyVideoCheckBox.visibility = View.VISIBLE
            if (selectVideoOnly) {
                onlyVideoCheckBox.isChecked = true
                selectAllCheckBox.isChecked = false
            } else {
                onlyVideoCheckBox.isChecked = false
                // Select-all is checked only if buildFileTree counted every file, for example 3 of
                // 3 disabled by stored priorities.
                selectAllCheckBox.isChecked = fileList != null && selectedCount == fileList!!.size
            }
        } else {
            onlyVideoCheckBox.visibility = View.GONE
            selectAllCheckBox.isChecked = fileList != null && selectedCount == fileList!!.size
        }
    }

    /**
     * Collects the index of every file node whose state is not UNSELECTED, so DISABLED files count
     * as selected. As a side effect it stores the total number of files in totalFileCount.
     */
    private fun getSelectedFileIndexes(): MutableSet<Int> {
        if (fileTree == null) return HashSet()
        val files = TorrentContentFileTreeUtils.getFiles(fileTree)
        totalFileCount = files.size
        val indexes = ArraySet<Int>()
        for (node in files) {
            if (node.selectState != TorrentContentFileTree.SelectState.UNSELECTED) {
                indexes.add(node.index)
            }
        }
        return indexes
    }

    /**
     * Builds one priority per file of the torrent, joined with commas, for example fileCount 4
     * with files 0 and 2 selected gives "4,0,4,0". It returns an empty string when there is no
     * result, nothing is selected or fileCount is 0.
     */
    private fun buildFilePriorities(): String {
        if (metaResult == null) return ""
        val indexes = getSelectedFileIndexes()
        if (indexes.isEmpty()) return ""
        var priorityList: MutableList<Int>? = null
        // A selected index of fileCount or more would make set throw, so the indexes have to lie
        // inside the torrent's file count.
        if (metaResult!!.fileCount != 0) {
            // Selected files get priority 4, the others 0
            if (indexes.size == metaResult!!.fileCount) {
                priorityList = ArrayList(Collections.nCopies(metaResult!!.fileCount, 4))
            } else {
                priorityList = ArrayList(Collections.nCopies(metaResult!!.fileCount, 0))
                for (idx in indexes) {
                    priorityList!!.set(idx, 4)
                }
            }
        }
        if (priorityList == null || priorityList.isEmpty()) return ""
        val size = priorityList.size
        val priorityValues = ArrayList<Int>(size)
        for (i in 0 until size) {
            priorityValues.add(priorityList[i])
        }
        return TextUtils.join(",", priorityValues)
    }

    /**
     * Dispatches the clicks of the five buttons registered in the constructor.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.cancel_tv -> {
                // Cancel closes the dialog only at the top level; inside a subfolder it acts as a
                // back button.
                if (isAtRoot()) {
                    dismiss()
                    if (2 == dataType) {
                        DownloadDotting.onCancelClick(tabUrl, tabTitle)
                    } else if (1 == dataType) {
                        DownloadDotting.onTorrentFileCancelClick(tabUrl, tabTitle, torrentRefer)
                    }
                } else {
                    navigateUp()
                }
            }

            R.id.select_all_tv -> {
                if (fileTree != null) {
                    // The checkbox has already toggled when the click arrives, so isChecked is the
                    // new state the user asked for.
                    val checked = selectAllCheckBox.isChecked
                    onlyVideoCheckBox.isChecked = false
                    applySelection(checked, false)
                }
            }

            R.id.select_only_video_tv -> {
                val checked = onlyVideoCheckBox.isChecked
                selectAllCheckBox.isChecked = false
                // This branch has no fileTree check, but applySelection returns early without a
                // file list or tree.
                applySelection(checked, true)
            }

            R.id.download_container -> {
                val downloadPath = AppSettings.BrowserSettings.getDownloadPath()
                val freeSpace = DownloadUtil.getFreeSpaceBytes(downloadPath)
                // Starts only if the download path reports free space above zero and the selected
                // size fits in it; otherwise a not-enough-space toast is shown and the dialog
                // stays open.
                if (freeSpace > 0L && selectedSize <= freeSpace) {
                    val result = metaResult ?: return
                    val params = TorrentTaskParams.Builder()
                        .setDownloadPath(downloadPath)
                        .setCommand(1)
                        .setFilePriorities(buildFilePriorities())
                        .setTorrentUri(result.torrentUri)
                        .setTorrentId(result.sha1Hash)
                        .setTorrentName(result.torrentName)
                        .build()
                    TorrentManager.startDownload(params)
                    dismiss()
                    when (dataType) {
                        2 -> DownloadDotting.onDownloadClick(tabUrl, tabTitle, referSource)
                        1 -> DownloadDotting.onTorrentFileDownloadClick(tabUrl, tabTitle, torrentRefer, referSource)
                    }
                    // For dataType 1 the torrent URI is parsed and its path taken; otherwise the
                    // raw URI is used. The record is updated only when that value is non-null.
                    val filePath = if (dataType == 1) Uri.parse(result.torrentUri).path else result.torrentUri
                    if (filePath != null) {
                        DownloadTaskHelper.updateTorrentRecord(result.sha1Hash, System.currentTimeMillis(), false)
                    }
                } else {
                    ToastHelper.getInstance().showToast(mContext, R.string.download_space_not_enough)
                }
            }
            // Marks the parse as cancelled before dismiss, so a failure that arrives later is not
            // reported.
            R.id.cancel_parse_tv -> {
                parseCancelled = true
                loadingAnimator?.cancel()
                dismiss()
                // The cancel is reported only for dataType 2 and only if no failure is showing.
                if (dataType == 2 && !parseAborted) {
                    DownloadDotting.onParseCancel(tabUrl, tabTitle, (System.currentTimeMillis() - startTime) / 1000.0f)
                }
            }
        }
    }

    /**
     * Applies select-all or video-only to every non-disabled file in a background task, cancelling
     * any earlier selection task first. Checking video-only selects videos and clears the rest.
     * Unchecking it clears only videos. Select-all sets every file the same way.
     */
    private fun applySelection(isChecked: Boolean, onlyVideo: Boolean) {
        if (fileList == null || fileTree == null) return
        cancelSelectTask()
        selectTaskId = BusyTaskHelper.execute(object : BusyAsyncTask<Unit, Unit, Unit>() {
            override fun doInBackground(vararg params: Unit) {
                val search = FileTreeDepthFirstSearch<TorrentContentFileTree>()
                for (i in fileList!!.indices) {
                    val node = search.find(fileTree, i)
                    // Files disabled by stored priorities keep their state through bulk changes.
                    if (node.selectState == TorrentContentFileTree.SelectState.DISABLED) continue
                    if (onlyVideo) {
                        val name = node.name
                        if (FileFilterManager.getInstance().isVideoFile(name)) {
                            node.select(
                                if (isChecked) TorrentContentFileTree.SelectState.SELECTED else TorrentContentFileTree.SelectState.UNSELECTED
                            )
                        } else if (isChecked) {
                            node.select(TorrentContentFileTree.SelectState.UNSELECTED)
                        }
                    } else {
                        node.select(
                            if (isChecked) TorrentContentFileTree.SelectState.SELECTED else TorrentContentFileTree.SelectState.UNSELECTED
                        )
                    }
                }
            }

            // The whole list is redrawn because any visible node may have changed; forceUpdate is
            // false so the checkbox the user clicked keeps its state.
            override fun onPostExecute(result: Unit) {
                refreshSelectionStateInternal(false)
                adapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Sets one node's state in a background task, cancelling any earlier selection task.
     */
    private fun selectNode(node: TorrentContentFileTree, checked: Boolean) {
        cancelSelectTask()
        selectTaskId = BusyTaskHelper.execute(object : BusyAsyncTask<Unit, Unit, Unit>() {
            override fun doInBackground(vararg params: Unit) {
                node.select(
                    if (checked) TorrentContentFileTree.SelectState.SELECTED else TorrentContentFileTree.SelectState.UNSELECTED
                )
            }

            // forceUpdate is true so the select-all and video-only boxes are recomputed after a
            // single change.
            override fun onPostExecute(result: Unit) {
                refreshSelectionStateInternal(true)
            }
        })
    }

    /**
     * Moves the view to the parent folder. When that reaches the top level, the cancel text and
     * file icon come back.
     */
    private fun navigateUp() {
        if (currentNode != null) {
            currentNode = currentNode!!.parent
            sizeView.text = BitmapSaver.formatFileSize(currentNode!!.size())
            titleView.text = currentNode!!.name
            if (isAtRoot()) {
                cancelButton.text = context.getString(R.string.cancel)
                DownloadUtil.applyIcon(isNightMode, logoView, R.drawable.torrent_file_icon)
            }
            refreshFileListInternal()
        }
    }

    /**
     * Opening a folder switches to the folder icon and turns cancel into a back button; a file
     * node sends the view back to the root. The caller refreshes the list.
     */
    private fun navigateInto(node: TorrentContentFileTree) {
        if (currentNode != null) {
            if (node.isFile) {
                currentNode = fileTree
            } else {
                currentNode = node
                DownloadUtil.applyIcon(isNightMode, logoView, R.drawable.torrent_folder_icon)
                cancelButton.text = context.getString(R.string.back_to_parent)
            }
            sizeView.text = BitmapSaver.formatFileSize(currentNode!!.size())
            titleView.text = currentNode!!.name
        }
    }

    /**
     * Only folder nodes open; taps on files are ignored here.
     */
    override fun onNodeOpened(node: TorrentContentFileTree) {
        if (node.type == FileNode.Type.DIR) {
            navigateInto(node)
            refreshFileListInternal()
        }
    }

    /**
     * Clicks on disabled nodes are ignored, so their state cannot change.
     */
    override fun onNodeSelectChanged(node: TorrentContentFileTree, checked: Boolean) {
        if (node.selectState == TorrentContentFileTree.SelectState.DISABLED) return
        selectNode(node, checked)
    }

    override fun onNodeDetailRequested(node: TorrentContentFileTree) {
    }

    /**
     * True for the tree root, a lone top-level folder (opened directly), or no current node at all.
     */
    private fun isAtRoot(): Boolean {
        val parent = currentNode?.parent
        return parent == null || parent.parent == null && parent.childrenCount == 1
    }

    /**
     * Reapplies the icon, text colours, checkbox drawables and rounded button backgrounds for the
     * day or night theme.
     */
    override fun onThemeChanged(curModel: ThemeModel) {
        super.onThemeChanged(curModel)
        if (curModel.getThemeType() != ThemeModel.TYPE_NIGHT) {
            DownloadUtil.applyIcon(false, logoView, R.drawable.torrent_file_icon)
            titleView.setTextColor(context.resources.getColor(R.color.text_primary_day))
            sizeView.setTextColor(context.resources.getColor(R.color.text_secondary_day))
            loadingText.setTextColor(context.resources.getColor(R.color.text_loading_day))
            selectAllCheckBox.setButtonDrawable(R.drawable.checkbox_day)
            selectAllCheckBox.setTextColor(context.resources.getColor(R.color.text_primary_day))
            onlyVideoCheckBox.setTextColor(context.resources.getColor(R.color.text_primary_day))
            selectedCountView.setTextColor(context.resources.getColor(R.color.text_tertiary_day))
            onlyVideoCheckBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_day, 0, 0, 0)
            onlyVideoCheckBox.setButtonDrawable(R.drawable.checkbox_day)
            cancelParseButton.background = DrawableUtils.createRoundedBackground(context, R.color.button_bg_day, 24f)
            cancelButton.background = DrawableUtils.createRoundedBackground(context, R.color.button_bg_day, 24f)
            cancelButton.setTextColor(context.resources.getColor(R.color.text_tertiary_day))
            downloadButton.setTextColor(context.resources.getColor(R.color.download_text_day))
            selectSizeView.setTextColor(context.resources.getColor(R.color.download_text_day))
            downloadContainer.background = DrawableUtils.createRoundedBackground(context, R.color.accent_day, 24f)
        } else {
            DownloadUtil.applyIcon(true, logoView, R.drawable.torrent_file_icon)
            titleView.setTextColor(context.resources.getColor(R.color.text_primary_night))
            sizeView.setTextColor(context.resources.getColor(R.color.text_secondary_night))
            loadingText.setTextColor(context.resources.getColor(R.color.text_loading_night))
            selectAllCheckBox.setButtonDrawable(R.drawable.checkbox_night)
            selectAllCheckBox.setTextColor(context.resources.getColor(R.color.text_primary_night))
            onlyVideoCheckBox.setTextColor(context.resources.getColor(R.color.text_primary_night))
            selectedCountView.setTextColor(context.resources.getColor(R.color.text_tertiary_night))
            onlyVideoCheckBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_night, 0, 0, 0)
            onlyVideoCheckBox.setButtonDrawable(R.drawable.checkbox_night)
            cancelParseButton.background = DrawableUtils.createRoundedBackground(context, R.color.button_bg_night, 24f)
            cancelButton.background = DrawableUtils.createRoundedBackground(context, R.color.button_bg_night, 24f)
            cancelButton.setTextColor(context.resources.getColor(R.color.text_tertiary_night))
            downloadButton.setTextColor(context.resources.getColor(R.color.download_text_night))
            selectSizeView.setTextColor(context.resources.getColor(R.color.download_text_night))
            downloadContainer.background = DrawableUtils.createRoundedBackground(context, R.color.accent_night, 24f)
        }
    }

}
