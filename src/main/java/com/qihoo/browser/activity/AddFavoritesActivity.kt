/*
 * Shows a form for adding a bookmark or editing an existing one, with a title field, a URL field
 * and a folder picker. onCreate reads the intent to decide between add and edit mode, fills the
 * fields from a serialized BookmarkItem when one is passed, and records its original folder in
 * folderId. The folder picker's callback changes the shared favorite's parentId, folderName and
 * changed flag. The confirm button runs validateAndSave, which copies the trimmed fields into the
 * same object, and handleSaveResult then writes it through FavoritesDb and picks a toast or guide
 * broadcast from the returned code before the activity finishes.
 */
package com.qihoo.browser.activity

import com.truefruit.browser.R

class AddFavoritesActivity:ActivityBase() {

    /**
     * Set in onCreate from the intent action; it decides whether handleSaveResult may update an
     * existing row and whether the confirm click is logged.
     */
    private var editMode: kotlin.Boolean = false
    /**
     * The single bookmark object that is shown, changed by the folder picker and then saved; it
     * stays null until a record is passed, a folder is picked or a save is attempted.
     */
    private var favorite: com.qihoo.browser.browser.BookmarkItem? = null
    /**
     * Assigned near the end of onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var folderPopup: com.qihoo.browser.browser.favhis.FolderSelectPopup
    private var titleEdit: android.widget.EditText? = null
    private var titleIcon: android.widget.ImageView? = null
    private var titleClearButton: android.widget.ImageView? = null
    private var urlEdit: android.widget.EditText? = null
    private var urlIcon: android.widget.ImageView? = null
    private var urlClearButton: android.widget.ImageView? = null
    /**
     * Parent id of the bookmark as it was opened, kept so a folder pick can tell a real move from
     * picking the same folder again; it stays -1 when no record was passed.
     */
    private var folderId: kotlin.Int = -1
    override fun onCreate(savedInstanceState: android.os.Bundle?): kotlin.Unit {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.az)
        findViewById<android.view.View>(R.id.gl).setVisibility(android.view.View.GONE)
        // Both input rows reuse the same child ids (z1 edit text, z0 icon, z2 clear button), so
        // each lookup starts from its row container to get the right view.
        titleEdit = findViewById<android.view.View>(com.qihoo.browser.ViewIds.add_fav_title).findViewById<android.widget.EditText>(R.id.z1)
        titleIcon = findViewById<android.view.View>(com.qihoo.browser.ViewIds.add_fav_title).findViewById<android.widget.ImageView>(R.id.z0)
        titleClearButton = findViewById<android.view.View>(com.qihoo.browser.ViewIds.add_fav_title).findViewById<android.widget.ImageView>(R.id.z2)
        urlEdit = findViewById<android.view.View>(com.qihoo.browser.ViewIds.add_fav_url).findViewById<android.widget.EditText>(R.id.z1)
        urlIcon = findViewById<android.view.View>(com.qihoo.browser.ViewIds.add_fav_url).findViewById<android.widget.ImageView>(R.id.z0)
        urlClearButton = findViewById<android.view.View>(com.qihoo.browser.ViewIds.add_fav_url).findViewById<android.widget.ImageView>(R.id.z2)
        val tv_back_button = findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.back_text)
        if (tv_back_button != null) {
            tv_back_button.setVisibility(android.view.View.VISIBLE)
            tv_back_button.setText(R.string.dz)
            tv_back_button.setOnClickListener(object : android.view.View.OnClickListener {
                public override fun onClick(v: android.view.View): kotlin.Unit {
                    finish()
                }
            })
        }
        val tv_ok_button = findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.title_right_button)
        if (tv_ok_button != null) {
            tv_ok_button.setText(R.string.a9p)
            tv_ok_button.setVisibility(android.view.View.VISIBLE)
            tv_ok_button.setOnClickListener(object : android.view.View.OnClickListener {
                public override fun onClick(v: android.view.View): kotlin.Unit {
                    // Only additions are logged; confirming an edit records no event.
                    if (!editMode) {
                        com.qihoo.browser.dotting.DottingUtil.onEvent(tv_ok_button.context, "scj_add_ok")
                    }
                    validateAndSave()
                }
            })
        }
        titleClearButton?.setOnClickListener(object : android.view.View.OnClickListener {
            public override fun onClick(v: android.view.View): kotlin.Unit {
                titleEdit?.setText("")
            }
        })
        urlClearButton?.setOnClickListener(object : android.view.View.OnClickListener {
            public override fun onClick(v: android.view.View): kotlin.Unit {
                urlEdit?.setText("")
            }
        })
        // Focus and text changes both set the clear button's visibility, so the last event wins:
        // gaining focus on an empty field shows it, and the next text change that leaves the field
        // empty hides it again.
        titleEdit?.setOnFocusChangeListener(object : android.view.View.OnFocusChangeListener {
            public override fun onFocusChange(v: android.view.View, hasFocus: kotlin.Boolean): kotlin.Unit {
                titleClearButton?.setVisibility(if (hasFocus) android.view.View.VISIBLE else android.view.View.GONE)
            }
        })
        titleEdit?.addTextChangedListener(object : android.text.TextWatcher {
            public override fun beforeTextChanged(s: kotlin.CharSequence, start: kotlin.Int, count: kotlin.Int, after: kotlin.Int): kotlin.Unit {
            }
            public override fun onTextChanged(charSequence: kotlin.CharSequence, start: kotlin.Int, before: kotlin.Int, count: kotlin.Int): kotlin.Unit {
                titleClearButton?.setVisibility(if (!android.text.TextUtils.isEmpty(charSequence)) android.view.View.VISIBLE else android.view.View.GONE)
            }
            public override fun afterTextChanged(s: android.text.Editable): kotlin.Unit {
            }
        })
        urlEdit?.setOnFocusChangeListener(object : android.view.View.OnFocusChangeListener {
            public override fun onFocusChange(v: android.view.View, hasFocus: kotlin.Boolean): kotlin.Unit {
                urlClearButton?.setVisibility(if (hasFocus) android.view.View.VISIBLE else android.view.View.GONE)
            }
        })
        urlEdit?.addTextChangedListener(object : android.text.TextWatcher {
            public override fun beforeTextChanged(s: kotlin.CharSequence, start: kotlin.Int, count: kotlin.Int, after: kotlin.Int): kotlin.Unit {
            }
            public override fun onTextChanged(charSequence: kotlin.CharSequence, start: kotlin.Int, before: kotlin.Int, count: kotlin.Int): kotlin.Unit {
                urlClearButton?.setVisibility(if (!android.text.TextUtils.isEmpty(charSequence)) android.view.View.VISIBLE else android.view.View.GONE)
            }
            public override fun afterTextChanged(s: android.text.Editable): kotlin.Unit {
            }
        })
        val intent = getIntent()
        // This must run before the title is set below, because the title resource depends on
        // editMode.
        editMode = "edit_fav_item_action" == intent.getAction()
        val userState = com.qihoo.browser.browser.usercenter.UserCenterManager.getUserState()
        // The hint appears only when the user state is not 1, login hints are enabled and the
        // add-favorite guide has already been shown once.
        if (userState != 1 && com.qihoo.browser.settings.AppSettings.isLoginHintEnabled() && com.qihoo.browser.settings.AppSettings.isAddFavGuideShown()) {
            com.qihoo.browser.util.ToastHelper.getInstance().showHint(this@AddFavoritesActivity, R.string.a4e)
        }
        val tv_title: android.widget.TextView? = findViewById<android.widget.TextView>(com.bun.miitmdid.R.id.title)
        // A missing or wrongly typed "record" extra yields null through the safe cast, and the
        // form then opens empty.
        val favItem = getIntent().getSerializableExtra("record") as? com.qihoo.browser.browser.BookmarkItem
        favorite = favItem
        if (favItem != null) {
            if (tv_title != null) {
                tv_title.setText(resources.getString(if (editMode) R.string.ne else R.string.bm))
            }
            titleEdit?.setText(favItem.title ?: "")
            urlEdit?.setText(favItem.url ?: "")
            val addFavTitle = findViewById<android.view.View>(com.qihoo.browser.ViewIds.add_fav_title)
            if (addFavTitle != null) {
                // Items of type 1 open with both input rows disabled; every other type stays
                // editable.
                addFavTitle.setEnabled(favItem.type != 1)
            }
            val addFavUrl = findViewById<android.view.View>(com.qihoo.browser.ViewIds.add_fav_url)
            if (addFavUrl != null) {
                addFavUrl.setEnabled(favItem.type != 1)
            }
            com.qihoo.browser.util.KeyboardUtils.requestFocus(findViewById<android.view.View>(com.qihoo.browser.ViewIds.add_fav_title))
            com.qihoo.browser.util.KeyboardUtils.showKeyboard(this@AddFavoritesActivity, findViewById<android.view.View>(com.qihoo.browser.ViewIds.add_fav_title))
            // Keeps the original folder so onFolderSelected can compare against it.
            folderId = favItem.parentId
        }
        val ctx = this@AddFavoritesActivity
        val folderList = findViewById<android.widget.ListView>(com.qihoo.browser.ViewIds.fav_folder)
        val moveIntent = android.content.Intent(ctx, FavoritesMoveActivity::class.java)
        moveIntent.setAction("action.type_move")
        // Must run after favorite is assigned above; with no record the picker's checked folder
        // falls back to 0, the same value used for the root folder below.
        moveIntent.putExtra("default_checked", favorite?.parentId ?: 0)
        folderPopup = com.qihoo.browser.browser.favhis.FolderSelectPopup(ctx, folderList, moveIntent)
        // This pair of backgrounds matches the two that onThemeChanged applies to the input rows.
        folderPopup.setBackgroundIds(intArrayOf(R.drawable.d5, R.drawable.d4))
        folderPopup.setVerticalOffset(com.qihoo.common.util.DisplayUtils.dpToPx(ctx, 16f))
        folderPopup.setMaxHeight(com.qihoo.common.util.DisplayUtils.dpToPx(ctx, 48f))
        folderPopup.setOnFolderSelectedListener(object : com.qihoo.browser.browser.favhis.FolderSelectPopup.OnFolderSelectedListener {
            public override fun onFolderSelected(node: com.qihoo.browser.browser.favhis.FavoritesTree.FavoritesNode?): kotlin.Unit {
                // The object is created before the null-node check, so even a null selection
                // leaves a non-null favorite for the later save.
                if (favorite == null) {
                    favorite = com.qihoo.browser.browser.BookmarkItem()
                }
                if (node == null) {
                    return
                }
                val bookmark = node.getBookmark()
                if (bookmark == null) {
                    // Moving to the root folder only counts as a change when it was elsewhere before
                    if (favorite?.parentId != 0) {
                        favorite?.changed = true
                    }
                    favorite?.parentId = 0
                    favorite?.folderName = node.getFolderName()
                } else {
                    favorite?.folderName = node.getBookmark().title
                    favorite?.parentId = node.getBookmark().id
                    // This overwrites the flag instead of only setting it, so moving away and then
                    // back to the original folder clears changed again; with no record folderId is
                    // -1, so any folder whose id is not -1 counts as a change.
                    favorite?.changed = folderId != node.getBookmark().id
                }
            }
            public override fun onActivityResult(requestCode: kotlin.Int, extras: android.content.Intent?): kotlin.Unit {
            }
        })
        titleEdit?.setHint(R.string.agm)
        titleIcon?.setImageResource(R.drawable.a70)
        urlEdit?.setHint(R.string.aje)
        urlIcon?.setImageResource(R.drawable.a7a)
        urlEdit?.setImeOptions(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
    }
    /**
     * Saves the current favorite directly through FavoritesDb.save with a callback that ignores
     * all three results; nothing happens while favorite is null.
     */
    private fun persistFavorite(): kotlin.Unit {
        val fav = favorite
        if (fav != null) {
            com.qihoo.browser.db.FavoritesDb.save(this, fav, com.qihoo.browser.db.FavoritesDb.FavoritesDbCallback { _, _, _ -> })
        }
    }
    /**
     * The URL is accepted when either check passes, a network URL or one of the special URLs that
     * UrlUtils recognizes.
     */
    private fun isUrlLike(url: kotlin.String): kotlin.Boolean {
        return com.qihoo.browser.util.UrlUtils.isNetworkUrl(url) || com.qihoo.browser.util.UrlUtils.isSpecialUrl(url)
    }
    /**
     * Checks run in a fixed order and each failure shows one toast and returns without saving:
     * empty title, empty URL, blocked URL, invalid URL, then a URL that is still not URL-like
     * after adding a scheme.
     */
    private fun validateAndSave(): kotlin.Unit {
        val ctx = this@AddFavoritesActivity
        // The keyboard is hidden first, so it is closed even when validation fails and the form
        // stays open.
        com.qihoo.browser.util.KeyboardUtils.hideKeyboard(ctx, findViewById<android.view.View>(com.qihoo.browser.ViewIds.add_fav_title))
        val title = titleEdit?.getText().toString()
        // Trims from both ends every character at or below a space, so control characters go as
        // well as blanks; a title of only spaces becomes empty and is rejected.
        val trimmedTitle = title.trim { it <= ' ' }
        if (trimmedTitle.isEmpty()) {
            com.qihoo.browser.util.ToastHelper.getInstance().showToast(ctx, R.string.agm)
            return
        }
        val url = urlEdit?.getText().toString()
        var trimmedUrl = url.trim { it <= ' ' }
        if (android.text.TextUtils.isEmpty(trimmedUrl)) {
            com.qihoo.browser.util.ToastHelper.getInstance().showToast(ctx, R.string.aje)
            return
        }
        if (com.qihoo.browser.util.UrlUtils.isBlockedUrl(trimmedUrl)) {
            com.qihoo.browser.util.ToastHelper.getInstance().showToast(ctx, R.string.eb)
            return
        }
        if (!com.qihoo.browser.util.UrlUtils.isValidUrl(trimmedUrl)) {
            com.qihoo.browser.util.ToastHelper.getInstance().showToast(ctx, R.string.ox)
            return
        }
        if (!isUrlLike(trimmedUrl)) {
            trimmedUrl = StringBuilder().append("http://").append(trimmedUrl).toString()
            if (!isUrlLike(trimmedUrl)) {
                com.qihoo.browser.util.ToastHelper.getInstance().showToast(ctx, R.string.ox)
                return
            }
        }
        if (favorite == null) {
            favorite = com.qihoo.browser.browser.BookmarkItem()
        }
        favorite?.title = trimmedTitle
        favorite?.url = trimmedUrl
        // Saving and any toast come before finish(), so the activity closes only after the
        // database call has returned.
        handleSaveResult(favorite)
        finish()
    }
    private fun disableInputs(): kotlin.Unit {
        val titleView = findViewById<android.view.View>(com.qihoo.browser.ViewIds.add_fav_title)
        if (titleView != null) {
            titleView.setEnabled(false)
        }
        val urlView = findViewById<android.view.View>(com.qihoo.browser.ViewIds.add_fav_url)
        if (urlView != null) {
            urlView.setEnabled(false)
        }
    }
    /**
     * Turns the FavoritesDb result code into a message resource id, where 0 means no toast. Only
     * code 1 broadcasts the data change and updates the browser's favorite state for the URL, and
     * only the add path reports a stat on success.
     */
    private fun handleSaveResult(fav: com.qihoo.browser.browser.BookmarkItem?): kotlin.Unit {
        var saved: kotlin.Int = 0
        var messageId: kotlin.Int
        if (editMode) {
            // In edit mode items of type 0 are updated in place and any other type, or a null
            // item, is added as new.
            val result: kotlin.Int = if (fav != null && fav.type == 0) com.qihoo.browser.db.FavoritesDb.updateFavorite(this, fav) else com.qihoo.browser.db.FavoritesDb.addFavorite(this, fav)
            when (result) {
                1 -> {
                    sendBroadcast(android.content.Intent("fav_data_changed_receiver"))
                    com.qihoo.browser.BrowserActivityHolder.getBrowserActivity()?.getBrowserController()?.updateFavoriteState(fav?.url, true)
                    messageId = R.string.nh
                }
                2 -> {
                    messageId = R.string.nf
                }
                3 -> {
                    messageId = R.string.nh
                }
                4 -> {
                    messageId = 0
                }
                5 -> {
                    messageId = R.string.nh
                }
                else -> {
                    messageId = 0
                }
            }
            saved = messageId
        } else {
            val result: kotlin.Int = com.qihoo.browser.db.FavoritesDb.addFavorite(this, fav)
            when (result) {
                1 -> {
                    sendBroadcast(android.content.Intent("fav_data_changed_receiver"))
                    com.qihoo.browser.BrowserActivityHolder.getBrowserActivity()?.getBrowserController()?.updateFavoriteState(fav?.url, true)
                    com.qihoo.browser.browser.stats.StatsReporter.report("make_bookmark", 1L)
                    messageId = R.string.bf
                }
                2 -> {
                    messageId = R.string.bj
                }
                3 -> {
                    messageId = 2131427553
                }
                4 -> {
                    messageId = R.string.q9
                }
                5 -> {
                    messageId = R.string.dn
                }
                else -> {
                    messageId = 0
                }
            }
            saved = messageId
        }
        // Both inputs are disabled whatever the result, including a result that shows no message.
        disableInputs()
        if (saved != 0) {
            // This branch is reachable only after a successful add, since only that path yields
            // R.string.bf; the first such success without login sets the guide flag and sends a
            // sticky broadcast instead of the toast, and later successes show the usual toast.
            if (!com.qihoo.browser.browser.usercenter.UserCenterManager.isLogin() && !com.qihoo.browser.settings.AppSettings.isAddFavGuideShown() && saved == R.string.bf) {
                com.qihoo.browser.settings.AppSettings.setAddFavGuideShown(true)
                sendStickyBroadcast(android.content.Intent("com.qihoo.browser.show.addFavGuide"))
                return
            }
            com.qihoo.browser.util.ToastHelper.getInstance().showToast(this@AddFavoritesActivity, saved)
        }
    }
    public override fun onThemeChanged(curModel: com.qihoo.browser.theme.models.ThemeModel): kotlin.Unit {
        super.onThemeChanged(curModel)
        // Night mode uses the first background of the popup's pair and day mode the second,
        // applied to both input rows.
        if (curModel.isNightMode()) {
            findViewById<android.view.View>(com.qihoo.browser.ViewIds.add_fav_title).setBackgroundResource(R.drawable.d5)
            findViewById<android.view.View>(com.qihoo.browser.ViewIds.add_fav_url).setBackgroundResource(R.drawable.d5)
        } else {
            findViewById<android.view.View>(com.qihoo.browser.ViewIds.add_fav_title).setBackgroundResource(R.drawable.d4)
            findViewById<android.view.View>(com.qihoo.browser.ViewIds.add_fav_url).setBackgroundResource(R.drawable.d4)
        }
    }
    companion object
}
