/*
 * Builds a horizontal toolbar of navigation buttons around an address bar, and routes every tap to
 * the bottom bar manager of the browser activity using the action code stored in the tapped view's
 * tag. A tap on the menu button instead opens a popup of extra actions and switches. That popup is
 * kept in a companion field shared by all instances: it is set when the popup opens and cleared
 * when it is dismissed or the bar leaves the window. updateState reads the current tab, sets which
 * buttons are enabled and visible, then repaints the icons. onThemeChanged repaints the
 * background, the icons and the address bar.
 */
package com.qihoo.browser.homepage.foldscreen

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import com.qihoo.browser.AppContext
import com.qihoo.browser.HomeRootView
import com.qihoo.browser.ImageLoadConfig
import com.qihoo.browser.browser.locationbar.NewUrlBar
import com.qihoo.browser.browser.tab.TabController
import com.qihoo.browser.coffer.CheckBoxChangeListener
import com.qihoo.browser.coffer.CheckBoxSwitchPreference
import com.qihoo.browser.coffer.HomeMenuImageView
import com.qihoo.browser.coffer.ListPreference
import com.qihoo.browser.settings.AppSettings
import com.qihoo.browser.theme.ThemeChangeListener
import com.qihoo.browser.theme.ThemeModeManager
import com.qihoo.browser.theme.models.ThemeModel
import com.qihoo.browser.util.UrlUtils
import com.qihoo.common.util.DisplayUtils
import com.qihoo.webkit.extension.WebViewStaticsExtension
import com.truefruit.browser.R
import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads

/**
 * Every button and popup row it creates gets this bar as its click listener, so onClick is the one
 * place that dispatches taps. The bar registers itself with ThemeModeManager while it is being
 * constructed.
 */
class ExpandUrlBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener, View.OnLongClickListener, CheckBoxChangeListener, ThemeChangeListener {

    /**
     * The views are lazy because createImageView reads buttonWidth and buttonHeight, which are
     * declared further down. Property initializers run in textual order, so building the views
     * eagerly here would size them 0 by 0. The init block touches every holder, so all of them
     * exist once construction finishes.
     */
    private val backImgHolder = lazy { createImageView(0, HomeRootView.BottomBarManager.ACTION_NAV_BACK) }
    private val closeImgHolder = lazy { createImageView(0, HomeRootView.BottomBarManager.ACTION_CLOSE) }
    private val forwardImgHolder = lazy { createImageView(0, HomeRootView.BottomBarManager.ACTION_NAV_FORWARD) }
    /**
     * The width is 0 with weight 1, so the address bar takes whatever width the fixed-size buttons
     * leave.
     */
    private val searchBarHolder = lazy {
        NewUrlBar(getContext(), null, true).apply {
            layoutParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
                weight = 1.0f
                gravity = Gravity.CENTER_VERTICAL
            }
        }
    }
    private val speechViewHolder = lazy {
        createImageView(0, HomeRootView.BottomBarManager.ACTION_SPEECH)
    }
    private val menuImgHolder = lazy {
        // onClick looks for this same tag value to open the popup instead of forwarding the tap,
        // so the two values must stay equal.
        createImageView(0, 65536029)
    }

    /**
     * Each button is 66.6dp wide and 45dp high, converted to pixels once for the current display.
     */
    private val buttonWidth = DisplayUtils.dp2px(getContext(), 66.6f)
    private val buttonHeight = DisplayUtils.dp2px(getContext(), 45f)
    private val buttonSpacing = DisplayUtils.dp2px(getContext(), 34.6f)

    /**
     * The field is static, so at most one popup is tracked across all bars. showMenuPopup sets it,
     * and DismissListener and onDetachedFromWindow set it back to null.
     */
    companion object {
        @JvmField
        var currentPopup: PopupWindow? = null
    }

    /**
     * The addView order fixes the order on screen: back, close, forward, address bar, speech,
     * menu. Close starts hidden, and updateState swaps it with back.
     */
    init {
        orientation = HORIZONTAL
        addView(backImg)
        addView(closeImg)
        closeImg.visibility = View.GONE
        addView(forwardImg)
        addView(searchBar)
        addView(speechView)
        addView(menuImg)
        ThemeModeManager.getInstance().addListener(this, true)
    }

    /**
     * Dispatches on the id of the switch row in the popup. For a1l, while the switch is checked,
     * cookies are turned off and ephemeral cookies and incognito mode are turned on. Only the
     * current tab gets syncSettings, so it picks up the change at once. Any other id is ignored.
     */
    override fun onCheckedChanged(buttonView: LinearLayout?, isChecked: Boolean) {
        when(buttonView?.id) {
            R.id.a1l -> {
                //隐身模式
                AppSettings.BrowserSettings.setCookieEnabled(!isChecked)
                WebViewStaticsExtension.setEphemeralCookie(isChecked)
                WebViewStaticsExtension.setIncognitoMode(isChecked)
                val tabController = TabController.getInstance()
                if (tabController.currentTab != null) {
                    val tab = tabController.currentTab
                    val wrapper = tab!!.webPage
                    wrapper.webSettingsExtension.syncSettings()
                }
            }

            // Stores the privacy-protection switch state; nothing else reacts here.
            R.id.a1m -> {
                AppSettings.BrowserSettings.setPrivacyProtectEnabled(isChecked)
            }
        }
    }

    /**
     * Passes the layout straight to the address bar and keeps no copy in this class.
     */
    fun setSearchBarLayout(layout: RelativeLayout?, lp: RelativeLayout.LayoutParams) {
        searchBar.setParentLayout(layout, lp)
    }

    fun getNewUrlBar(): NewUrlBar {
        return searchBar
    }

    /**
     * 改变底栏的状态
     */
    fun updateState() {
        // Does nothing when there is no current tab.
        val tabController = TabController.getInstance()
        val tab = tabController.currentTab
        if (tab != null) {
            // The enabled flags must be set before applyThemeIcons below, because it derives the
            // alpha of back and forward from isEnabled.
            backImg?.let {
                backImg.isEnabled = tab.canGoBack()
                forwardImg.isEnabled = tab.canGoForward()
            }
            // 首页
            if (UrlUtils.isHomePageUrl(tab.url) || UrlUtils.isHomePageUrl(tab.webPage?.url) || tab.canGoBack()) {
                // This case covers a home page URL on either the tab or its page, or any tab with
                // back history.
                backImg.visibility = View.VISIBLE
                closeImg.visibility = View.GONE
            } else if (!UrlUtils.isHomePageUrl(tab.url) && !UrlUtils.isHomePageUrl(tab.webPage?.url)
                    && !tab.canGoBack()
                    && AppSettings.BrowserSettings.getHomepageMode() !== ImageLoadConfig.HomepageMode.WebHome) {
                // Example: a tab opened straight onto an outside page, with no history, while the
                // homepage mode is not WebHome. Close replaces back, because there is nothing to
                // go back to.
                backImg.visibility = View.GONE
                closeImg.visibility = View.VISIBLE
            } else {
                backImg.visibility = View.VISIBLE
                closeImg.visibility = View.GONE
            }
            // Repaints the icons so the new enabled states show at their matching alpha.
            val themeModeManager = ThemeModeManager.getInstance()
            val model = themeModeManager.curThemeModel
            applyThemeIcons(model)

        }
    }

    /**
     * The action code in the tag is what onClick forwards to the bottom bar manager.
     */
    private fun createImageView(leftMargin: Int, action: Int): HomeMenuImageView {
        return HomeMenuImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER
            tag = action
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            layoutParams = LinearLayout.LayoutParams(buttonWidth, buttonHeight).apply {
                this.leftMargin = leftMargin
            }
            // Clicks and long clicks both go to this bar, and onLongClick does not consume them.
            setOnClickListener(this@ExpandUrlBar)
            setOnLongClickListener(this@ExpandUrlBar)
        }
    }

    /**
     * 根据主题更新菜单图标，draw 为 true 时显示提醒标记
     */
    fun updateMenuIcon(draw: Boolean) {
        // Night mode pairs alert cp with icon aew. Light icons pair co with aex, and every other
        // case pairs co with aew. applyThemeIcons also sets the menu icon, so whichever method
        // runs last decides it.
        val menuImg = menuImg ?: return
        val themeModeManager = ThemeModeManager.getInstance()
        val drawable : Drawable?
        if (themeModeManager.isNightMode) {
            drawable = menuImg.resources.getDrawable(R.drawable.cp)
            menuImg.setImageResource(R.drawable.aew)
        } else if (ExpandScreenHeader.useLightIcons(ThemeModeManager.getInstance().curThemeModel)) {
            drawable= menuImg.resources.getDrawable(R.drawable.co)
            menuImg.setImageResource(R.drawable.aex)
        } else {
            drawable = menuImg.resources.getDrawable(R.drawable.co)
            menuImg.setImageResource(R.drawable.aew)
        }
        // The draw flag only decides whether the alert mark is attached; the icon chosen above is
        // set either way.
        if (draw) {
            menuImg.setAlertDrawable(drawable)
        } else {
            menuImg.setAlertDrawable(null)
        }
    }

    override fun onClick(v: View) {
        when (v) {
            // These four are forwarded unchanged and leave any open popup alone. The close button
            // is not in this list, so it goes to the else branch.
            backImg, forwardImg, searchBar, speechView -> {
                AppContext.getBrowserActivity()?.homeRootView?.bottomBarManager!!.actionPerformed(v.tag as Int)
            }

            else -> {
                if (v.tag == 65536029) {
                    showMenuPopup()
                } else {
                    // Popup rows and the close button close the open popup first, then their tag
                    // is forwarded. Nothing is forwarded when there is no browser activity.
                    currentPopup?.dismiss()
                    val activity = AppContext.getBrowserActivity()
                    if (activity != null) {
                        val bottomBarManager = activity.homeRootView?.bottomBarManager
                        bottomBarManager?.actionPerformed(v.tag as Int)
                    }
                }
            }
        }
    }

    /**
     * 底栏 弹出的menu
     */
    private fun showMenuPopup() {
        // A popup still open from an earlier tap is closed, so only one is shown and tracked.
        currentPopup?.dismiss()
        // Inflated with no parent, so the popup's width and height are set on the PopupWindow
        // below.
        val view = LayoutInflater.from(context).inflate(R.layout.eo, null)
        val newTab = view.findViewById<ListPreference>(R.id.a1g)
        newTab.setParentNeedBackground(false)
        newTab.setTitle(R.string.oy)
        newTab.setRightIconVisible(false)
        newTab.setItemViewGravity(Gravity.NO_GRAVITY)
        newTab.setItemViewHeight(DisplayUtils.dp2px(newTab.context, 53f))
        newTab.setTitleTextSize(17f)
        newTab.tag = HomeRootView.BottomBarManager.ACTION_NEW_TAB
        newTab.setOnClickListener(this)
        val addBookMark = view.findViewById<ListPreference>(R.id.a1h)
        addBookMark.setParentNeedBackground(false)
        addBookMark.setRightIconVisible(false)
        addBookMark.setItemViewGravity(Gravity.NO_GRAVITY)
        addBookMark.setItemViewHeight(DisplayUtils.dp2px(addBookMark.context, 53f))
        addBookMark.setTitleTextSize(17f)
        addBookMark.tag = HomeRootView.BottomBarManager.ACTION_ADD_BOOKMARK
        addBookMark.setOnClickListener(this)
        // The special-URL check runs first, so a URL that is both special and local still shows
        // the row with title ad2. Local URLs hide the row, and every other URL shows it with title
        // ae1.
        val tabController = TabController.getInstance()
        if (UrlUtils.isSpecialUrl(tabController.currentUrl)) {
            addBookMark.visibility = VISIBLE
            addBookMark.setTitle(R.string.ad2)
        } else if (UrlUtils.isLocalUrl(tabController.currentUrl)) {
            addBookMark.visibility = GONE
        } else {
            addBookMark.visibility = VISIBLE
            addBookMark.setTitle(R.string.ae1)
        }

        val collect = view.findViewById<ListPreference>(R.id.a1i)
        collect.setParentNeedBackground(false)
        collect.setTitle(R.string.vc)
        collect.setRightIconVisible(false)
        collect.setItemViewGravity(Gravity.NO_GRAVITY)
        collect.setItemViewHeight(DisplayUtils.dp2px(collect.context, 53f))
        collect.setTitleTextSize(17f)
        collect.tag = HomeRootView.BottomBarManager.ACTION_COLLECT
        collect.setOnClickListener(this)

        var back = view.findViewById<ListPreference>(R.id.a1j)
        back.setParentNeedBackground(false)
        back.setTitle(R.string.ks)
        back.setRightIconVisible(false)
        back.setItemViewGravity(Gravity.NO_GRAVITY)
        back.setItemViewHeight(DisplayUtils.dp2px(back.context, 53f))
        back.setTitleTextSize(17f)
        // The icon comes from settings, unlike most rows, which hide their right icon.
        back.setRightIconResId(AppSettings.BrowserSettings.getBackItemIconRes())
        back.tag = HomeRootView.BottomBarManager.ACTION_BACK
        back.setOnClickListener(this)
        val forward = view.findViewById<ListPreference>(R.id.a1k)
        forward.setParentNeedBackground(false)
        forward.setTitle(R.string.w1)
        forward.setRightIconVisible(false)
        forward.setItemViewGravity(Gravity.NO_GRAVITY)
        forward.setItemViewHeight(DisplayUtils.dp2px(forward.context, 53f))
        forward.setTitleTextSize(17f)
        forward.tag = HomeRootView.BottomBarManager.ACTION_FORWARD
        forward.setOnClickListener(this)

        //隐身模式
        val incognitoMode = view.findViewById<CheckBoxSwitchPreference>(R.id.a1l)
        incognitoMode.setTitle(R.string.afb)
        incognitoMode.setParentNeedBackground(false)
        incognitoMode.setItemViewHeight(DisplayUtils.dp2px(incognitoMode.context, 53f))
        incognitoMode.setTitleTextSize(17f)
        // The row saves its checked state as the incognito mode read below; onCheckedChanged turns
        // cookies off while it is on.
        incognitoMode.setKey("incognito_mode")
        incognitoMode.setOriginalChecked(AppSettings.BrowserSettings.isIncognitoMode())
        incognitoMode.setOnCheckBoxPreferenceChangeListener(this)

        val protectPrivacyMode = view.findViewById<CheckBoxSwitchPreference>(R.id.a1m)
        protectPrivacyMode.setTitle(R.string.a1q)
        protectPrivacyMode.setParentNeedBackground(false)
        protectPrivacyMode.setItemViewHeight(DisplayUtils.dp2px(protectPrivacyMode.context, 53f))
        protectPrivacyMode.setTitleTextSize(17f)
        // This switch gets both listeners. Toggling it stores the setting in onCheckedChanged, and
        // a click also goes through onClick, which closes the popup and forwards ACTION_PRIVACY.
        // The incognito switch has no tag and no click listener.
        protectPrivacyMode.tag = HomeRootView.BottomBarManager.ACTION_PRIVACY
        protectPrivacyMode.setOriginalChecked(AppSettings.BrowserSettings.isPrivacyProtectEnabled())
        protectPrivacyMode.setOnCheckBoxPreferenceChangeListener(this)
        protectPrivacyMode.setOnClickListener(this)

        val more = view.findViewById<ListPreference>(R.id.a1n)
        more.setParentNeedBackground(false)
        more.setTitle(R.string.aac)
        more.setRightIconVisible(false)
        more.setItemViewGravity(Gravity.NO_GRAVITY)
        more.setItemViewHeight(DisplayUtils.dp2px(more.context, 53f))
        more.setTitleTextSize(17f)
        more.setRightIconResId(AppSettings.BrowserSettings.getMoreItemIconRes())
        more.tag = HomeRootView.BottomBarManager.ACTION_MENU
        more.setOnClickListener(this)

        val settings = view.findViewById<ListPreference>(R.id.a1o)
        settings.setParentNeedBackground(false)
        settings.setTitle(R.string.a65)
        settings.setRightIconVisible(false)
        settings.setItemViewGravity(Gravity.NO_GRAVITY)
        settings.setItemViewHeight(DisplayUtils.dp2px(settings.context, 53f))
        settings.setTitleTextSize(17f)
        settings.tag = HomeRootView.BottomBarManager.ACTION_SETTINGS
        settings.setOnClickListener(this)

        // The row container gets the night or day background. The popup's own background below is
        // transparent, so this drawable is what shows.
        val linearLayout = view.findViewById<LinearLayout>(R.id.a1f)
        val  themeModeManager = ThemeModeManager.getInstance()
        if (themeModeManager.isNightMode) {
            linearLayout.setBackgroundResource(R.drawable.w0)
        } else {
            linearLayout.setBackgroundResource(R.drawable.vz)
        }
        val popupMenu = PopupWindow(context)
        popupMenu.setBackgroundDrawable(ColorDrawable(0))
        popupMenu.contentView = view
        // The popup is a fixed 181dp wide, and its height follows the inflated content.
        popupMenu.width = DisplayUtils.dp2px(context, 181f)
        popupMenu.height = LayoutParams.WRAP_CONTENT
        val anchorX = context.resources.displayMetrics.widthPixels
        val loc = IntArray(2)
        menuImg.getLocationOnScreen(loc)
        // The offset places the popup's right edge 20dp from the screen's right edge, wherever the
        // menu button sits. Example: screen 1080px, menu at x 900, popup 543px, 20dp = 60px. The
        // offset is 1080 - 900 - 543 - 60 = -423, so the left edge is at 477 and the right edge at
        // 1020.
        val menuX = anchorX - loc[0] - popupMenu.width - DisplayUtils.dp2px(context, 20f)
        popupMenu.showAsDropDown(menuImg, menuX, 0)
        // Any dismissal, from a row tap, an outside touch or a new popup, clears the shared field
        // through this listener. The new popup is stored after that, so dismissing the old one
        // earlier cannot wipe it.
        popupMenu.setOnDismissListener(DismissListener)
        currentPopup = popupMenu
    }

    /**
     * Returning false leaves the long press unconsumed, so the view's default handling goes on.
     */
    override fun onLongClick(v: View?): Boolean {
        return false
    }

    /**
     * A single stateless object serves every popup, since the only thing it touches is the static
     * field.
     */
    private object DismissListener: PopupWindow.OnDismissListener {
        override fun onDismiss() {
            currentPopup = null
        }

    }

    /**
     * Closes any popup when the bar leaves the window, so it does not stay on screen over a layout
     * that has gone.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (currentPopup != null) {
            currentPopup?.dismiss()
            currentPopup = null
        }
    }

    /**
     * The background color is taken from ExpandScreenHeader for the new model. The address bar is
     * told last, after this bar's own icons are repainted.
     */
    override fun onThemeChanged(curModel: ThemeModel) {
        val isDarkTheme = curModel.isDarkTheme()
        if (isDarkTheme) {
            setBackgroundColor(ExpandScreenHeader.getBackgroundColor(curModel))
        } else {
            setBackgroundColor(ExpandScreenHeader.getBackgroundColor(curModel))
        }
        applyThemeIcons(curModel)
        searchBar.onThemeChanged(curModel)
    }

    /**
     * only for navigation button theme change
     */
    @SuppressLint("NewApi")
    private fun applyThemeIcons(model: ThemeModel) {
        // When the menu button is hidden, the icons are left as they are. In that case the alpha
        // of back and forward is not updated either.
        if (menuImg == null || menuImg.visibility == GONE) {
            return
        }
        // ExpandScreenHeader decides which icon set fits the model. The menu gets aex or aew here,
        // the same choice updateMenuIcon makes outside night mode.
        if (ExpandScreenHeader.useLightIcons(model)) {
            backImg.setImageResource(R.drawable.aen)
            closeImg.setImageResource(R.drawable.aep)
            forwardImg.setImageResource(R.drawable.aet)
            speechView.setImageResource(R.drawable.af9)
            menuImg.setImageResource(R.drawable.aex)
        } else {
            backImg.setImageResource(R.drawable.aem)
            closeImg.setImageResource(R.drawable.aeo)
            forwardImg.setImageResource(R.drawable.aeq)
            speechView.setImageResource(R.drawable.af8)
            menuImg.setImageResource(R.drawable.aew)
        }
        // Disabled back and forward buttons are drawn at 30% opacity, and enabled ones at full
        // opacity.
        backImg.alpha= if (backImg.isEnabled) 1.0f else 0.3f
        forwardImg.alpha = if (forwardImg.isEnabled) 1.0f else 0.3f
    }

    /**
     * Each getter unwraps its lazy holder; the first read builds the view, and every later read
     * returns that same view.
     */
    private val backImg: HomeMenuImageView
        get() = backImgHolder.value

    private val closeImg: HomeMenuImageView
        get() = closeImgHolder.value

    private val forwardImg: HomeMenuImageView
        get() = forwardImgHolder.value

    private val menuImg: HomeMenuImageView
        get() = menuImgHolder.value

    private val searchBar: NewUrlBar
        get() = searchBarHolder.value

    private val speechView: HomeMenuImageView
        get() = speechViewHolder.value


}
