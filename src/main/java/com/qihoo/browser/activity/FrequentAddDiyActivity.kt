/*
 * Lets the user add a custom site to the home grid or edit an existing one, with a title, a URL
 * and an optional icon. onCreate picks the mode from whether the launching intent carries a
 * non-empty url, fills the fields and routes clicks to onClick. The icon dialog reports back
 * through onIconSelected into showIcon, which records the chosen icon in iconSource. save checks
 * the inputs, then starts either an asynchronous update chain on the stored record or an add task,
 * and closes the page once it succeeds. Image results come back through onActivityResult and are
 * passed to the clip activity and then to the dialog, while onThemeChanged recolours the form for
 * night or day.
 */
package com.qihoo.browser.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.util.ArrayMap
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.doria.busy.BusyTaskHelper
import com.doria.core.Observables
import com.doria.executor.ExecutorBuilder
import com.doria.flow.Flow
import com.qihoo.browser.AppContext
import com.qihoo.browser.ViewIds
import com.qihoo.browser.browser.BookmarkItem
import com.qihoo.browser.browser.favhis.EditTextWithDeleteButton
import com.qihoo.browser.browser.usercenter.PermissionHelper
import com.qihoo.browser.dotting.DottingUtil
import com.qihoo.browser.homepage.frequent.FrequentIcons.FrequentAddResult
import com.qihoo.browser.homepage.frequent.FrequentIcons.IconCatalog
import com.qihoo.browser.homepage.frequent.SelectIconDialog
import com.qihoo.browser.theme.models.ThemeModel
import com.qihoo.browser.util.KeyboardUtils
import com.qihoo.browser.util.ToastHelper
import com.qihoo.browser.util.UrlUtils
import com.qihoo.browser.util.DrawableUtils
import com.qihoo.browser.util.BitmapSaver
import com.qihoo.common.ui.view.EditTextStyler
import com.qihoo.data.DataCenter
import com.qihoo.data.model.BookmarkRecord
import com.qihoo.data.model.BookmarkRecordDao
import com.truefruit.browser.R

import java.io.File
import java.util.HashMap

class FrequentAddDiyActivity : ActivityBase(), View.OnClickListener, SelectIconDialog.OnIconSelectedListener {
    /**
     * Set only in onCreate, and true when the url extra is non-empty. It switches the page title,
     * button text, error messages and which branch save takes.
     */
    private var isEditing: Boolean = false
    /**
     * The URL exactly as the intent passed it. save compares the formatted input with it to decide
     * whether the site changed, and uses it to find the stored record.
     */
    private var url: String? = null
    /**
     * Identifier of a resource or file icon picked by the user. It stays null for the default URL
     * icon or when nothing was chosen, and save writes it to the record's logo as is.
     */
    private var iconSource: String? = null

    /**
     * Kept so onActivityResult can hand a clipped image to the open dialog. A new dialog is
     * created on every icon click.
     */
    private var iconDialog: SelectIconDialog? = null

    /**
     * TitleLengthFilter subtracts one from this, so the title field accepts at most 49 characters.
     */
    private val maxTitleLength = 50
    /**
     * -1 means the intent had no id. In edit mode, save refuses to continue while this is
     * negative.
     */
    private var itemId = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.f0)
        val title = intent.getStringExtra("title")
        // Edit mode depends only on the url extra, so an intent with a url but no id still enters
        // edit mode and is refused later in save.
        itemId = intent.getLongExtra("id", -1L)
        url = intent.getStringExtra("url")
        if (!TextUtils.isEmpty(url)) {
            isEditing = true
        }
        // Only edit mode shows the icon container and renders the intent's logo. In add mode the
        // container is gone, so iconSource stays null.
        if (isEditing) {
            val logo = intent.getStringExtra("logo")
            findViewById<View>(ViewIds.id.select_icon_container)
                    .visibility = View.VISIBLE
            showIcon(logo)
        } else {
            findViewById<View>(ViewIds.id.select_icon_container)
                    .visibility = View.GONE
        }
        findViewById<View>(R.id.gl).visibility = View.INVISIBLE
        // The safe call skips wiring the back text when the layout has no such view.
        findViewById<TextView>(ViewIds.id.back_text)?.apply {
            visibility = View.VISIBLE
            setText(R.string.dz)
            setOnClickListener(this@FrequentAddDiyActivity)
            isClickable = true
        }
        findViewById<TextView>(com.bun.miitmdid.R.id.title).setText(if (!isEditing) R.string.qe else R.string.nd)
        findViewById<TextView>(ViewIds.id.title_right_button)?.apply {
            setText(if (!isEditing) R.string.bd else R.string.a9p)
            visibility = View.VISIBLE
            isClickable = true
            setOnClickListener(this@FrequentAddDiyActivity)
        }
        findViewById<EditTextWithDeleteButton>(ViewIds.id.frequent_title).editText.apply {
            if (isEditing) {
                setText(title)
            }
            setHint(R.string.qq)
            // Assigning the array replaces any filters the field already had.
            filters = arrayOf<InputFilter>(TitleLengthFilter(maxTitleLength))
        }
        findViewById<EditTextWithDeleteButton>(ViewIds.id.frequent_title).setLabelVisibility(View.VISIBLE)
        findViewById<EditTextWithDeleteButton>(ViewIds.id.frequent_title).setLabelIcon(R.drawable.azd)
        findViewById<EditTextWithDeleteButton>(ViewIds.id.frequent_url).editText.apply {
            if (isEditing) {
                setText(url)
            }
            setHint(R.string.qu)
        }
        findViewById<EditTextWithDeleteButton>(ViewIds.id.frequent_url).setLabelVisibility(View.VISIBLE)
        findViewById<EditTextWithDeleteButton>(ViewIds.id.frequent_url).setLabelIcon(R.drawable.azb)

        findViewById<FrameLayout>(ViewIds.id.select_icon_container).setOnClickListener(this)
        //default focus on the title and show the soft keyboard

        BusyTaskHelper.postDelayed(300L, this) {
            findViewById<EditTextWithDeleteButton>(ViewIds.id.frequent_title).focusAndShowKeyboard()
        }
    }

    /**
     * b0l closes the page, b0n saves and a2h opens the icon dialog. Any other id is ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.b0l -> finish()
            R.id.b0n -> save()
            R.id.a2h -> run {
                KeyboardUtils.hideSoftInput(this, findViewById<EditTextWithDeleteButton>(ViewIds.id.frequent_title))
                iconDialog = SelectIconDialog(this)
                // Resource and file icons use their catalog title. Otherwise the first character
                // of the typed title is used, or null when the title is empty. For example, the
                // title "News" with the default icon gives "N".
                val iconChar =
                    if (IconCatalog.isResourceIcon(iconSource) || IconCatalog.isFileIcon(iconSource)) {
                        IconCatalog.getIconTitle(iconSource)
                    } else {
                        val titleET = findViewById<EditTextWithDeleteButton>(ViewIds.id.frequent_title)
                        val charSequence = titleET.editText.text
                        if (!TextUtils.isEmpty(charSequence)) {
                            charSequence.subSequence(0, 1).toString()
                        } else {
                            null
                        }
                    }
                // The dialog receives the current icon and character so its preview matches the
                // form.
                iconDialog!!.applyIconAndTitle(iconSource, iconChar)
                iconDialog!!.setOnSelectIconListener(this)
                iconDialog!!.showOnce("SelectIconDialog")
                val maps = ArrayMap<String, String>()
                maps["arrt"] = "selecticon"
                DottingUtil.onEvent("gongge_icon_edit", maps)
            }
        }
    }

    override fun onIconSelected(iconUri: String) {
        showIcon(iconUri)
    }

    /**
     * when(true) takes the first condition that holds, so resource icons are checked before file
     * icons and both before plain URLs. A null or unrecognised value leaves both the image and
     * iconSource unchanged.
     */
    private fun showIcon(iconUri: String?) {
        when (true) {
            IconCatalog.isResourceIcon(iconUri) -> {
                val iconRes = IconCatalog.getIconRes(iconUri)
                findViewById<ImageView>(ViewIds.id.select_icon_iv).setImageResource(iconRes)
                val title = IconCatalog.getIconTitle(iconUri)
                findViewById<TextView>(ViewIds.id.icon_title_tv).text = title
                iconSource = iconUri
            }
            IconCatalog.isFileIcon(iconUri) -> {
                val iconFile = IconCatalog.getIconPath(iconUri)
                // getIconPath may return null. In that case no image is loaded, but the title and
                // iconSource are still updated below.
                iconFile?.apply {
                    Glide.with(this@FrequentAddDiyActivity)
                        .load(this)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .into(findViewById<ImageView>(ViewIds.id.select_icon_iv))
                }
                val title = IconCatalog.getIconTitle(iconUri)
                findViewById<TextView>(ViewIds.id.icon_title_tv).text = title
                iconSource = iconUri
            }
            UrlUtils.isUrl(iconUri) -> {
                Glide.with(this)
                    .load(iconUri)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(findViewById<ImageView>(ViewIds.id.select_icon_iv))
                findViewById<TextView>(ViewIds.id.icon_title_tv).text = null
                // A URL icon clears iconSource, so save stores a null logo rather than the URL.
                iconSource = null//default icon do not override
            }
            else -> {

            }
        }
    }

    fun save() {
        // Any exception thrown while building or starting the tasks shows the mode's failure
        // message instead of crashing.
        try {
            val titleWidget = findViewById<EditTextWithDeleteButton>(ViewIds.id.frequent_title)
            // The trim removes spaces and control characters, meaning every character at or below
            // ' '.
            val title = titleWidget.text.toString().trim { it <= ' ' }
            val urlWidget = findViewById<EditTextWithDeleteButton>(ViewIds.id.frequent_url)
            val userInput = urlWidget.text.toString().trim { it <= ' ' }
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(userInput)) {
                if (BitmapSaver.isInvalidName(title)) {
                    ToastHelper.getInstance().show(this, R.string.qr)
                    return
                }
                // fixUrl only checks that the input is valid. The value that gets stored comes
                // from formatUrl on the raw input.
                val url = UrlUtils.fixUrl(userInput)
                if (TextUtils.isEmpty(url)) {
                    ToastHelper.getInstance().show(this, if (isEditing) R.string.qk else R.string.qv)
                    return
                }
                val formatUrl = UrlUtils.formatUrl(userInput)
                if (formatUrl == null) {
                    ToastHelper.getInstance().show(this, if (isEditing) R.string.qk else R.string.qv)
                    return
                }
                if (isEditing) {
                    //edit: update the existing record
                    if (itemId < 0) {
                        ToastHelper.getInstance().show(this, "保存失败，参数错误")
                        return
                    }
                    // Compares the formatted input with the original intent URL as given. When
                    // they differ, the new address is checked for duplicates and the icon sync is
                    // told the site changed.
                    val needUpdateSite = (formatUrl != this.url)
                    // This first step receives the existence result, or false when no check runs.
                    // On true it cancels the chain and shows an already-exists message.
                    val checkFlow = Flow { _, exists: Boolean -> exists }.skipFlow { flow, exists: Boolean ->
                        if (exists) {
                            flow.cancel()
                            ToastHelper.getInstance().show(this, "保存失败，该网址已存在")
                        }
                        null
                    }
                    // where is called twice on the same builder, so the query matches a record
                    // only when both the id and the original URL agree, and returns at most one
                    // row.
                    val queryBuilder = DataCenter.getInstance().gridStore.queryBuilder()
                            .where(BookmarkRecordDao.Properties.Id.eq(itemId))
                    val updateFlow = checkFlow.load(queryBuilder
                            .where(BookmarkRecordDao.Properties.Url.eq(this.url ?: "")).limit(1).build())
                            .process { flow, records: List<BookmarkRecord> ->
                                var updated: BookmarkRecord? = null
                                // No matching row cancels the chain and shows a record-missing
                                // message.
                                if (records.isEmpty()) {
                                    flow.cancel()
                                    ToastHelper.getInstance().show(this, "保存失败，记录不存在")
                                } else {
                                    val record = records[0]
                                    // When title, URL and logo are all unchanged, nothing is
                                    // written and the page just closes.
                                    if (TextUtils.equals(record.title, title)
                                            && TextUtils.equals(record.url, formatUrl)
                                            && TextUtils.equals(record.logo, iconSource)) {
                                        // nothing changed, just close the page
                                        flow.cancel()
                                        BusyTaskHelper.post {
                                            finish()
                                        }
                                    } else {
                                        record.title = title
                                        record.url = formatUrl
                                        record.logo = iconSource
                                        // state is reset to 0 on every edit that is saved.
                                        record.state = 0
                                        updated = record
                                    }
                                }
                                // Null when the step was cancelled. Otherwise the changed record
                                // moves on to the icon sync and then the store update.
                                updated
                            }
                            .map { it }
                            .then(IconCatalog.syncTask(needUpdateSite))
                            .then(DataCenter.getInstance().gridStore.updateTask())
                            .subscribe {
                                finish()
                                null
                            }
                            .onMain()
                    // If the site changed, the existence check runs first with formatUrl and its
                    // result feeds updateFlow. Otherwise updateFlow gets false directly, so the
                    // duplicate step lets the record through.
                    if (needUpdateSite) {
                        Observables.runAsync(IconCatalog.checkUrlExistsTask(), ExecutorBuilder().bind(this))
                                .next(updateFlow)
                                .param(formatUrl)
                    } else {
                        Observables.runAsync(updateFlow, ExecutorBuilder().bind(this))
                                .param(false)
                    }
                    DottingUtil.onEvent("gongge_icon_edit", ArrayMap<String, String>(1).apply {
                        this["arrt"] = "save"
                    })
                } else {
                    // A new entry stores the formatted URL together with whatever iconSource
                    // holds, which is null in add mode.
                    val bookmarkItem = BookmarkItem().apply {
                        this.title = title
                        this.url = formatUrl
                        this.logo = iconSource
                    }
                    // The add task is bound to this activity's lifecycle and its result is handled
                    // on the main thread. Only SUCCESS logs the event and closes the page; any
                    // other status shows its message and keeps the form open.
                    Observables.configure(IconCatalog.addSiteTask(this)) { builder ->
                        builder.lifecycle(ExecutorBuilder().bind(this))
                    }.next(Observables.mainThread(Flow { _, r: FrequentAddResult ->
                        if (r == FrequentAddResult.Status.SUCCESS) {
                            val params = HashMap<String, String>()
                            params["title"] = title
                            params["url"] = formatUrl
                            DottingUtil.onEvent(AppContext.getContext(), "LightDesktop_add_zidingyi_addonclick", params)
                            ToastHelper.getInstance().show(this, r.message)
                            DottingUtil.onGridSiteAddToHomeDotting("web")
                            finish()
                        } else {
                            ToastHelper.getInstance().show(this, r.message)
                        }
                    })).param(bookmarkItem)
                    DottingUtil.onEvent("addtohome_weburl_clk", ArrayMap<String, String>(1).apply {
                        this["arrt"] = "add"
                    })
                }
                // The keyboard is hidden once either task has started, before its asynchronous
                // result arrives.
                KeyboardUtils.hideSoftInput(this, findViewById<EditTextWithDeleteButton>(ViewIds.id.frequent_title))
            } else {
                // Reached when the title or URL is empty after trimming.
                ToastHelper.getInstance().show(this, if (isEditing) R.string.qj else R.string.qs)
            }
        } catch (e: Exception) {
            ToastHelper.getInstance().show(this, if (isEditing) R.string.qi else R.string.qd)
            e.printStackTrace()
        }
    }


    override fun onThemeChanged(curModel: ThemeModel) {
        super.onThemeChanged(curModel)
        // Night mode halves the icon's opacity and switches every colour pair below to its night
        // value.
        val isNight = curModel.getType() == ThemeModel.TYPE_NIGHT
        findViewById<ImageView>(ViewIds.id.select_icon_iv).alpha = if (isNight) 0.5F else 1F
        findViewById<TextView>(ViewIds.id.icon_title_tv).setTextColor(  resources.getColor(if (isNight) R.color.ju else R.color.jt))
        // One background colour with a 12F corner radius is shared by both input fields and the
        // icon container.
        val bgColor = if (isNight) R.color.i4 else R.color.i3
        findViewById<TextView>(ViewIds.id.select_icon_tv).setTextColor(resources.getColor(if (isNight) R.color.jo else R.color.jn))
        findViewById<EditTextWithDeleteButton>(ViewIds.id.frequent_title).background = DrawableUtils.createRoundDrawable(this, bgColor, 12F)
        findViewById<EditTextWithDeleteButton>(ViewIds.id.frequent_title).applyTheme(curModel)
        findViewById<EditTextWithDeleteButton>(ViewIds.id.frequent_url).background = DrawableUtils.createRoundDrawable(this, bgColor, 12F)
        findViewById<EditTextWithDeleteButton>(ViewIds.id.frequent_url).applyTheme(curModel)

        findViewById<EditTextWithDeleteButton>(ViewIds.id.frequent_title).editText.apply {
            setTextColor(if (isNight) resources.getColor(R.color.ja) else resources.getColor(R.color.j_))
            setHintTextColor(if (isNight) resources.getColor(R.color.jr) else resources.getColor(R.color.jq))
            setHighlightColor(if (isNight) resources.getColor(R.color.iu) else resources.getColor(R.color.iq))
            setForegroundColor(isNight)
        }
        findViewById<FrameLayout>(ViewIds.id.select_icon_container).background = DrawableUtils.createRoundDrawable(this, bgColor, 12F)

        // The cursor uses the same colour as the text highlight.
        EditTextStyler.setCursorColor(findViewById<EditTextWithDeleteButton>(ViewIds.id.frequent_title).editText,
                if (isNight) resources.getColor(R.color.iu) else resources.getColor(R.color.iq))

        findViewById<EditTextWithDeleteButton>(ViewIds.id.frequent_url).editText.apply {
            setTextColor(if (isNight) resources.getColor(R.color.ja) else resources.getColor(R.color.j_))
            setHintTextColor(if (isNight) resources.getColor(R.color.jr) else resources.getColor(R.color.jq))
            setHighlightColor(if (isNight) resources.getColor(R.color.iu) else resources.getColor(R.color.iq))
            setForegroundColor(isNight)
        }
        EditTextStyler.setCursorColor(findViewById<EditTextWithDeleteButton>(ViewIds.id.frequent_url).editText,
                if (isNight) resources.getColor(R.color.iu) else resources.getColor(R.color.iq))


    }

    companion object
    ;

    /**
     * Caps the title length and shows a toast whenever input gets cut short or rejected.
     */
    inner class TitleLengthFilter : InputFilter {

        private var maxLength: Int = 0

        internal constructor(max: Int) {
            // Stores one less than the given limit, so 50 allows 49 characters.
            maxLength = max - 1
        }

        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            // keep is the room left once the replaced range is removed. For example, with 47
            // characters and nothing selected, keep = 49 - 47 = 2, so a 5-character paste is cut
            // to its first 2 characters.
            val keep = maxLength - (dest.length - (dend - dstart))
            val limitLength = end - start
            if (keep < limitLength) {
                ToastHelper.getInstance().show(this@FrequentAddDiyActivity, R.string.qt)
            }
            // A full field rejects any new input by returning an empty replacement.
            if (keep <= 0) {
                return ""
            }
            // Returning null keeps the input unchanged when it fits.
            return if (keep >= end - start) {
                null
            } else {
                source.subSequence(start, start + keep)
            }
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Reads the current permission state rather than grantResults. Each missing permission
        // shows its own toast, and takePhoto runs only when both storage write and camera access
        // are granted. Other request codes go to the superclass.
        if (requestCode == 58) {
            var isGranted = true
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ToastHelper.getInstance().show(this, "请授予浏览器读写权限，否则浏览器无法获取手机相片！！！")
                isGranted = false
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ToastHelper.getInstance().show(this, "为了拍摄照片，请允许访问相机")
                isGranted = false
            }
            if (isGranted) {
                PermissionHelper.takePhoto(this)
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 55) {
            data ?: return
            //处理返回的图片
            val uri: Uri? = data.data
            // The returned URI is turned into a file path. When that works, the path goes to
            // GridIconClipActivity under "origin_image_path" and its result comes back as 56.
            // Otherwise an error toast is shown.
            val picPath: String? = UrlUtils.getPathFromUri(this, uri)
            if (!TextUtils.isEmpty(picPath)) {
                val intent = Intent(this, GridIconClipActivity::class.java)
                intent.putExtra("origin_image_path", picPath)
                startActivityForResult(intent, 56)
            } else {
                ToastHelper.getInstance().show(this, resources.getString(R.string.ez))
            }
        } else if (requestCode == 56) {
            data ?: return
            // The clipped image's URI is passed to the dialog as a string. If no dialog was
            // created, the result is dropped.
            val uri: Uri? = data.data
            if (uri != null) {
                iconDialog?.let {
                    it.showLogoIcon(uri.toString())
                }
            }
        } else if (requestCode == 57) {
            // This path does not read the returned intent. It sends a fixed temp.png under the
            // external storage directory to the clip activity, whose result also comes back as 56.
            val sdPath = Environment.getExternalStorageDirectory().toString() + File.separator + "zhenguo" + File.separator + "data" + File.separator + "temp.png"
            val intent = Intent(this, GridIconClipActivity::class.java)
            intent.putExtra("origin_image_path", sdPath)
            startActivityForResult(intent, 56)
        }
    }

}
