/*
 * Runs the screen where the user picks the browser's homepage layout: one of three built-in modes,
 * a fixed web address, or further options such as wallpaper, toolbar and switches. A tap on a mode
 * tile sets the homepageMode field, and updateModeViews restyles every tile to match it. The
 * choice is only written back to the settings in finish(), which may refuse to close while an
 * invalid fixed address is chosen. The EditDialog inner class edits and stores the fixed address
 * directly, and its dismiss listener decides whether the mode becomes WebHome. Results from the
 * wallpaper and toolbar screens are kept in two flags that also make finish() report a change.
 */
package com.qihoo.browser.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.qihoo.browser.AppContext
import com.truefruit.browser.R

class SettingMainPageActivity : com.qihoo.browser.activity.SettingBaseActivity(),
        View.OnClickListener,
        com.qihoo.browser.coffer.CheckBoxChangeListener {
    /**
     * Set to true by EditDialog's positive button when it stores a web home URL that differs from
     * the saved one.
     */
    private var homepageChanged: kotlin.Boolean = false
    /**
     * The pending homepage choice, first read from the stored setting when the activity is
     * constructed. Tile taps and the dialog change only this field; finish() persists it, so
     * leaving by any path that skips finish() drops the change.
     */
    private var homepageMode: com.qihoo.browser.ImageLoadConfig.HomepageMode = com.qihoo.browser.settings.AppSettings.BrowserSettings.getHomepageMode()
    /**
     * Each of these four-entry tile background tables is indexed the same way in updateModeViews:
     * 0 is unselected in day theme, 1 is unselected at night, 2 is selected in day theme, 3 is
     * selected at night.
     */
    private val flowBackgrounds = intArrayOf(R.drawable.b0g, R.drawable.b0h, R.drawable.b0i, R.drawable.b0j)
    private val gridBackgrounds = intArrayOf(R.drawable.b0k, R.drawable.b0l, R.drawable.b0m, R.drawable.b0n)
    private val simpleBackgrounds = intArrayOf(R.drawable.b0o, R.drawable.b0p, R.drawable.b0q, R.drawable.b0r)
    /**
     * Same index convention for the fixed-URL tile: updateModeViews uses 2 or 3 only for WebHome,
     * and EditDialog uses 2 or 3 as its edit box background.
     */
    private val specifyUrlBackgrounds = intArrayOf(R.drawable.d4, R.drawable.d5, R.drawable.px, R.drawable.py)
    /**
     * These four overrides hand the base activity the back button, scroll view, title and main
     * page views from this screen's layout, so they return nothing until setContentView has run in
     * onCreate.
     */
    override fun getBackView(): View {
        return findViewById(com.qihoo.browser.ViewIds.back)
    }

    override fun getScrollView(): com.qihoo.browser.coffer.ScrollViewWithShadow {
        return findViewById(com.qihoo.browser.ViewIds.setting_pages_scrollview)
    }

    /**
     * The generic findViewById takes its view type from the declared TextView return type.
     */
    @SuppressLint("WrongViewCast")
    override fun getTitleView(): android.widget.TextView {
        return findViewById(R.id.title)
    }

    override fun getMainPageView(): android.widget.TextView {
        return findViewById(com.qihoo.browser.ViewIds.setting_main_page)
    }

    /**
     * Builds the screen: layout first, then the mode tiles and their styling, then the list
     * preferences and switches, each seeded from the current stored value before its listener is
     * attached.
     */
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // Locks the screen to portrait, which matches isPortrait() returning true.
        requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Must come before every findViewById below; called earlier, each lookup would find no
        // view.
        setContentView(R.layout.ng)
        (findViewById<View>(R.id.title) as android.widget.TextView).text = resources.getString(R.string.abb)
        // The touch listener is built from the same scroll view it is attached to.
        findViewById<View>(com.qihoo.browser.ViewIds.setting_pages_scrollview).setOnTouchListener(
                com.qihoo.browser.coffer.ScrollTouchHelper.createTouchListener(findViewById<com.qihoo.browser.coffer.ScrollViewWithShadow>((com.qihoo.browser.ViewIds.setting_pages_scrollview)), null))
        // All four mode tiles are routed to this activity's onClick, which tells them apart by
        // view id.
        findViewById<View>(com.qihoo.browser.ViewIds.main_page_flow).setOnClickListener(this)
        findViewById<View>(com.qihoo.browser.ViewIds.main_page_grid).setOnClickListener(this)
        findViewById<View>(com.qihoo.browser.ViewIds.main_page_simiple).setOnClickListener(this)
        findViewById<View>(com.qihoo.browser.ViewIds.main_page_specify_url).setOnClickListener(this)
        (findViewById<View>(com.qihoo.browser.ViewIds.website_url) as android.widget.TextView).hint = "设置固定网址为主页"
        (findViewById<View>(com.qihoo.browser.ViewIds.website_url) as android.widget.TextView).text = com.qihoo.browser.settings.AppSettings.BrowserSettings.getWebHomeUrl()
        (findViewById<View>(com.qihoo.browser.ViewIds.website_url) as android.widget.TextView).setHintTextColor(resources.getColor(if (com.qihoo.browser.theme.ThemeModeManager.getInstance().isNightMode()) R.color.jr else R.color.jq))
        // Applies the stored mode to the tiles. Because updateModeViews also sends the
        // Homepage_use_click event, opening the screen reports the current mode once.
        updateModeViews(homepageMode)
        // The wallpaper and toolbar rows use this activity as click listener; onClick opens their
        // child screens for a result.
        val wallpaper = findViewById<com.qihoo.browser.coffer.ListPreference>(com.qihoo.browser.ViewIds.setting_wallpager)
        wallpaper.setTitle(R.string.abk)
        wallpaper.setOnClickListener(this)
        wallpaper.showDivider(false)
        val toolbar = findViewById<com.qihoo.browser.coffer.ListPreference>(com.qihoo.browser.ViewIds.setting_bottom_toolbar)
        toolbar.setTitle(R.string.abc)
        toolbar.setOnClickListener(this)
        toolbar.showDivider(false)
        // The rotation switch maps the stored orientation value to checked only when it equals 2;
        // any other stored value shows as unchecked.
        val rotation = findViewById<com.qihoo.browser.coffer.CheckBoxSwitchPreference>(
                com.qihoo.browser.ViewIds.setting_rotation_screen)
        rotation.setTitle(R.string.abg)
        rotation.setOriginalChecked(com.qihoo.browser.settings.AppSettings.BrowserSettings.getScreenOrientation() == 2)
        rotation.setOnCheckBoxPreferenceChangeListener(object : com.qihoo.browser.coffer.CheckBoxChangeListener {
            override fun onCheckBoxChanged(layout: LinearLayout?, isChecked: kotlin.Boolean) {
                // Written at once, not in finish(): checked stores 2, unchecked stores 1.
                com.qihoo.browser.settings.AppSettings.BrowserSettings.setScreenOrientation(if (isChecked) 2 else 1)
            }
        })
        rotation.showDivider(false)
        // The next four switches share this activity as listener and each get a string key.
        // onCheckBoxChanged below only acts on a layout with id b6q, so anything these switches
        // store beyond that is left to the preference class and its key.
        val recommend = findViewById<com.qihoo.browser.coffer.CheckBoxSwitchPreference>(
                com.qihoo.browser.ViewIds.setting_recommend_website)
        recommend.setTitle(R.string.abf)
        recommend.setOriginalChecked(com.qihoo.browser.settings.AppSettings.BrowserSettings.isRecommendWebsiteEnabled())
        recommend.setKey("recommend_website_setting")
        recommend.setOnCheckBoxPreferenceChangeListener(this)
        recommend.showDivider(false)
        val quickSearch = findViewById<com.qihoo.browser.coffer.CheckBoxSwitchPreference>(
                com.qihoo.browser.ViewIds.setting_show_quick_search)
        quickSearch.setTitle(R.string.abh)
        quickSearch.setKey("home_search_his_layout_isshow")
        quickSearch.setOriginalChecked(com.qihoo.browser.settings.AppSettings.BrowserSettings.isQuickSearchShown())
        quickSearch.setOnCheckBoxPreferenceChangeListener(this)
        quickSearch.showDivider(false)
        // The save-traffic switch carries a subtitle as well as a title; its start state comes
        // from the stored news traffic flag.
        val savetraffic = findViewById<com.qihoo.browser.coffer.CheckBoxSwitchPreference>(
                com.qihoo.browser.ViewIds.setting_thrift_on_read_news)
        savetraffic.setTitle(R.string.abi)
        savetraffic.setSubTitle(R.string.abj)
        savetraffic.setOriginalChecked(com.qihoo.browser.settings.AppSettings.BrowserSettings.isNewsSaveTraffic())
        savetraffic.setKey("newssdk_savetraffic")
        savetraffic.setOnCheckBoxPreferenceChangeListener(this)
        savetraffic.showDivider(false)
        // Scroll-up and scroll-down switches follow the same pattern: title, key, stored state,
        // then the shared listener.
        val intoSearchSwitch = findViewById<com.qihoo.browser.coffer.CheckBoxSwitchPreference>(
                com.qihoo.browser.ViewIds.setting_into_search_on_scroll_up)
        intoSearchSwitch.setTitle(R.string.abe)
        intoSearchSwitch.setKey("up_to_search")
        intoSearchSwitch.setOriginalChecked(com.qihoo.browser.settings.AppSettings.BrowserSettings.isUpToSearchEnabled())
        intoSearchSwitch.setOnCheckBoxPreferenceChangeListener(this)
        intoSearchSwitch.showDivider(false)
        val intoBookMarkSwitch = findViewById<com.qihoo.browser.coffer.CheckBoxSwitchPreference>(
                com.qihoo.browser.ViewIds.setting_into_bookmark_on_scroll_down)
        intoBookMarkSwitch.setTitle(R.string.abd)
        intoBookMarkSwitch.setKey("down_to_favorite")
        intoBookMarkSwitch.setOriginalChecked(com.qihoo.browser.settings.AppSettings.BrowserSettings.isDownToFavoriteEnabled())
        intoBookMarkSwitch.setOnCheckBoxPreferenceChangeListener(this)
        intoBookMarkSwitch.showDivider(false)
        // Sets the icon shown beside the fixed-URL field on the main screen; EditDialog uses the
        // same drawable for its own icon.
        val iconView = findViewById<View>(com.qihoo.browser.ViewIds.website_icon) as android.widget.ImageView
        iconView.setImageResource(R.drawable.a7a)
    }

    /**
     * A theme switch re-runs updateModeViews with the current pending mode, so tile backgrounds
     * and text colours move to the day or night entries. The homepage event is sent again as a
     * side effect.
     */
    override fun onThemeChanged(curModel: com.qihoo.browser.theme.models.ThemeModel) {
        super.onThemeChanged(curModel)
        updateModeViews(homepageMode)
    }

    /**
     * Shared listener for the keyed switches. Only a change on the layout with id b6q does
     * anything here: it reports an open or close event and stores the new save-traffic flag. A
     * null layout, or any other id, is ignored.
     */
    override fun onCheckBoxChanged(layout: LinearLayout?, isChecked: kotlin.Boolean) {
        if (layout != null) {
            if (layout.id == R.id.b6q) {
                if (isChecked) {
                    com.qihoo.browser.dotting.DottingUtil.onEvent(this, "Mine_Set_SaveNewsTraffic_Switcher_Open")
                } else {
                    com.qihoo.browser.dotting.DottingUtil.onEvent(this, "Mine_Set_SaveNewsTraffic_Switcher_Close")
                }
                // The event is sent before the setting is stored; both follow the same isChecked
                // value.
                com.qihoo.browser.settings.AppSettings.BrowserSettings.setNewsSaveTraffic(isChecked)
            }
        }
    }

    /**
     * Dispatches taps on the mode tiles and the two list rows by view id.
     */
    override fun onClick(v: android.view.View) {
        // Taps that arrive while the activity is not resumed are dropped, so no mode change or
        // child screen starts during a transition.
        if (!isOnResumed()) return
        when (v.id) {
            // The three built-in modes only change the pending field and restyle the tiles;
            // nothing is persisted until finish().
            R.id.b69 -> {
                homepageMode = com.qihoo.browser.ImageLoadConfig.HomepageMode.Default
                updateModeViews(homepageMode)
            }
            R.id.b6b -> {
                homepageMode = com.qihoo.browser.ImageLoadConfig.HomepageMode.GridSiteVertical
                updateModeViews(homepageMode)
            }
            R.id.b6e -> {
                homepageMode = com.qihoo.browser.ImageLoadConfig.HomepageMode.GridSiteSearch
                updateModeViews(homepageMode)
            }
            // The fixed-URL tile restyles the tiles as WebHome but leaves homepageMode unchanged.
            // The dialog's dismiss listener sets WebHome only if a usable URL is stored by then,
            // and otherwise restores the tiles to the previous mode.
            R.id.b6h -> {
                updateModeViews(com.qihoo.browser.ImageLoadConfig.HomepageMode.WebHome)
                EditDialog(this).show()
            }
            // Opens the wallpaper screen, passing the pending mode's value as page_type, so a mode
            // chosen but not yet saved is the one it sees. Its result code is checked in
            // onActivityResult.
            R.id.b6k -> {
                com.qihoo.browser.dotting.DottingUtil.onEvent("laboratory_wallpaper_click")
                val wallpaperIntent = Intent(this, SettingCustomThemeActivity::class.java)
                wallpaperIntent.putExtra("page_type", homepageMode.value)
                startActivityForResult(wallpaperIntent, com.qihoo.browser.activity.SettingMainPageActivity.Companion.themeRequestCode)
            }
            // Opens the toolbar screen; its result is matched by the second request code.
            R.id.b6l -> {
                com.qihoo.browser.dotting.DottingUtil.onEvent("laboratory_toolbar_click")
                startActivityForResult(Intent(this, SettingBottomToolbarActivity::class.java), com.qihoo.browser.activity.SettingMainPageActivity.Companion.toolbarRequestCode)
            }
        }
    }

    /**
     * Restyles the three built-in tiles and the fixed-URL tile for the given mode. For the
     * selected tile it sets isSelected, the selected background (index 2 by day, 3 at night), the
     * iq or iu text colour and a bold typeface. The other tiles get index 0 or 1, the j_ or ja
     * colour and a normal typeface. It also shows or hides the flow, simple and wallpaper rows.
     * Modes with no branch, StaggerMode among them, leave every view as it was.
     */
    private fun updateModeViews(mode: com.qihoo.browser.ImageLoadConfig.HomepageMode) {
        when (mode) {
            // WebHome: the flow, simple and wallpaper rows are all hidden and no built-in tile is
            // selected. The fixed-URL tile gets index 2 or 3, the selected entries of its table.
            com.qihoo.browser.ImageLoadConfig.HomepageMode.WebHome -> {
                val settingFlow = findViewById<LinearLayout>(com.qihoo.browser.ViewIds.setting_flow)
                settingFlow.visibility = View.GONE
                val settingSimple = findViewById<LinearLayout>(com.qihoo.browser.ViewIds.setting_simple)
                settingSimple.visibility = View.GONE
                val wallpaper = findViewById<com.qihoo.browser.coffer.ListPreference>(com.qihoo.browser.ViewIds.setting_wallpager)
                wallpaper.visibility = View.GONE
                val imageFlow = findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_flow)
                imageFlow.isSelected = false
                val textFlow = findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_flow)
                textFlow.isSelected = false
                val imageGrid = findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_grid)
                imageGrid.isSelected = false
                val textGrid = findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_grid)
                textGrid.isSelected = false
                val imageSimple = findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_simple)
                imageSimple.isSelected = false
                val textSimple = findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_simple)
                textSimple.isSelected = false
                // Night mode is read fresh on each call, so the same method serves both the first
                // styling and later theme changes.
                val isNightMode = com.qihoo.browser.theme.ThemeModeManager.getInstance().isNightMode()
                if (isNightMode) {
                    findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_simple).setBackgroundResource(simpleBackgrounds[1])
                    findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_grid).setBackgroundResource(gridBackgrounds[1])
                    findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_flow).setBackgroundResource(flowBackgrounds[1])
                    findViewById<android.widget.LinearLayout>(com.qihoo.browser.ViewIds.main_page_specify_url).setBackgroundResource(specifyUrlBackgrounds[3])
                    findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_simple).setTextColor(resources.getColor(R.color.ja))
                    findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_flow).setTextColor(resources.getColor(R.color.ja))
                    findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_grid).setTextColor(resources.getColor(R.color.ja))
                } else {
                    findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_simple).setBackgroundResource(simpleBackgrounds[0])
                    findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_flow).setBackgroundResource(flowBackgrounds[0])
                    findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_grid).setBackgroundResource(gridBackgrounds[0])
                    findViewById<android.widget.LinearLayout>(com.qihoo.browser.ViewIds.main_page_specify_url).setBackgroundResource(specifyUrlBackgrounds[2])
                    findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_simple).setTextColor(resources.getColor(R.color.j_))
                    findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_flow).setTextColor(resources.getColor(R.color.j_))
                    findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_grid).setTextColor(resources.getColor(R.color.j_))
                }
                findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_simple).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_flow).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_grid).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
            // The grid mode shows only the wallpaper row, hiding both the flow and the simple
            // rows.
            com.qihoo.browser.ImageLoadConfig.HomepageMode.GridSiteVertical -> {
                val settingFlow = findViewById<LinearLayout>(com.qihoo.browser.ViewIds.setting_flow)
                settingFlow.visibility = View.GONE
                val settingSimple = findViewById<LinearLayout>(com.qihoo.browser.ViewIds.setting_simple)
                settingSimple.visibility = View.GONE
                val wallpaper = findViewById<com.qihoo.browser.coffer.ListPreference>(com.qihoo.browser.ViewIds.setting_wallpager)
                wallpaper.visibility = View.VISIBLE
                val imageFlow = findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_flow)
                imageFlow.isSelected = false
                val textFlow = findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_flow)
                textFlow.isSelected = false
                val imageGrid = findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_grid)
                imageGrid.isSelected = true
                val textGrid = findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_grid)
                textGrid.isSelected = true
                val imageSimple = findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_simple)
                imageSimple.isSelected = false
                val textSimple = findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_simple)
                textSimple.isSelected = false
                val isNightMode = com.qihoo.browser.theme.ThemeModeManager.getInstance().isNightMode()
                if (isNightMode) {
                    findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_grid).setBackgroundResource(gridBackgrounds[3])
                    findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_flow).setBackgroundResource(flowBackgrounds[1])
                    findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_simple).setBackgroundResource(simpleBackgrounds[1])
                    findViewById<android.widget.LinearLayout>(com.qihoo.browser.ViewIds.main_page_specify_url).setBackgroundResource(specifyUrlBackgrounds[1])
                    findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_grid).setTextColor(resources.getColor(R.color.iu))
                    findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_flow).setTextColor(resources.getColor(R.color.ja))
                    findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_simple).setTextColor(resources.getColor(R.color.ja))
                } else {
                    findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_grid).setBackgroundResource(gridBackgrounds[2])
                    findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_flow).setBackgroundResource(flowBackgrounds[0])
                    findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_simple).setBackgroundResource(simpleBackgrounds[0])
                    findViewById<android.widget.LinearLayout>(com.qihoo.browser.ViewIds.main_page_specify_url).setBackgroundResource(specifyUrlBackgrounds[0])
                    findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_grid).setTextColor(resources.getColor(R.color.iq))
                    findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_flow).setTextColor(resources.getColor(R.color.j_))
                    findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_simple).setTextColor(resources.getColor(R.color.j_))
                }
                findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_grid).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_flow).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_simple).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                // Each built-in mode turns scrolling back on. The dialog's dismiss listener turns
                // it off when no valid web home is stored.
                scrollFrameLayout?.setScrollEnable(true)
            }
            // The search-grid mode shows both the simple row and the wallpaper row; the flow row
            // stays hidden.
            com.qihoo.browser.ImageLoadConfig.HomepageMode.GridSiteSearch -> {
                val settingFlow = findViewById<LinearLayout>(com.qihoo.browser.ViewIds.setting_flow)
                settingFlow.visibility = View.GONE
                val settingSimple = findViewById<LinearLayout>(com.qihoo.browser.ViewIds.setting_simple)
                settingSimple.visibility = View.VISIBLE
                val wallpaper = findViewById<com.qihoo.browser.coffer.ListPreference>(com.qihoo.browser.ViewIds.setting_wallpager)
                wallpaper.visibility = View.VISIBLE
                val imageFlow = findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_flow)
                imageFlow.isSelected = false
                val textFlow = findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_flow)
                textFlow.isSelected = false
                val imageGrid = findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_grid)
                imageGrid.isSelected = false
                val textGrid = findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_grid)
                textGrid.isSelected = false
                val imageSimple = findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_simple)
                imageSimple.isSelected = true
                val textSimple = findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_simple)
                textSimple.isSelected = true
                val isNightMode = com.qihoo.browser.theme.ThemeModeManager.getInstance().isNightMode()
                if (isNightMode) {
                    findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_simple).setBackgroundResource(simpleBackgrounds[3])
                    findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_grid).setBackgroundResource(gridBackgrounds[1])
                    findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_flow).setBackgroundResource(flowBackgrounds[1])
                    findViewById<android.widget.LinearLayout>(com.qihoo.browser.ViewIds.main_page_specify_url).setBackgroundResource(specifyUrlBackgrounds[1])
                    findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_simple).setTextColor(resources.getColor(R.color.iu))
                    findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_flow).setTextColor(resources.getColor(R.color.ja))
                    findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_grid).setTextColor(resources.getColor(R.color.ja))
                } else {
                    findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_simple).setBackgroundResource(simpleBackgrounds[2])
                    findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_flow).setBackgroundResource(flowBackgrounds[0])
                    findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_grid).setBackgroundResource(gridBackgrounds[0])
                    findViewById<android.widget.LinearLayout>(com.qihoo.browser.ViewIds.main_page_specify_url).setBackgroundResource(specifyUrlBackgrounds[0])
                    findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_simple).setTextColor(resources.getColor(R.color.iq))
                    findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_flow).setTextColor(resources.getColor(R.color.j_))
                    findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_grid).setTextColor(resources.getColor(R.color.j_))
                }
                findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_simple).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_flow).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_grid).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                scrollFrameLayout?.setScrollEnable(true)
            }
            // The default mode shows the flow row and the wallpaper row and selects the flow tile.
            // For example, in night theme it gets flowBackgrounds[3] and colour iu, while grid and
            // simple get index 1 and colour ja.
            com.qihoo.browser.ImageLoadConfig.HomepageMode.Default -> {
                val settingFlow = findViewById<LinearLayout>(com.qihoo.browser.ViewIds.setting_flow)
                settingFlow.visibility = View.VISIBLE
                val settingSimple = findViewById<LinearLayout>(com.qihoo.browser.ViewIds.setting_simple)
                settingSimple.visibility = View.GONE
                val wallpaper = findViewById<com.qihoo.browser.coffer.ListPreference>(com.qihoo.browser.ViewIds.setting_wallpager)
                wallpaper.visibility = View.VISIBLE
                val imageFlow = findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_flow)
                imageFlow.isSelected = true
                val textFlow = findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_flow)
                textFlow.isSelected = true
                val imageGrid = findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_grid)
                imageGrid.isSelected = false
                val textGrid = findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_grid)
                textGrid.isSelected = false
                val imageSimple = findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_simple)
                imageSimple.isSelected = false
                val textSimple = findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_simple)
                textSimple.isSelected = false
                val isNightMode = com.qihoo.browser.theme.ThemeModeManager.getInstance().isNightMode()
                if (isNightMode) {
                    findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_flow).setBackgroundResource(flowBackgrounds[3])
                    findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_grid).setBackgroundResource(gridBackgrounds[1])
                    findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_simple).setBackgroundResource(simpleBackgrounds[1])
                    findViewById<android.widget.LinearLayout>(com.qihoo.browser.ViewIds.main_page_specify_url).setBackgroundResource(specifyUrlBackgrounds[1])
                    findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_flow).setTextColor(resources.getColor(R.color.iu))
                    findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_grid).setTextColor(resources.getColor(R.color.ja))
                    findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_simple).setTextColor(resources.getColor(R.color.ja))
                } else {
                    findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_flow).setBackgroundResource(flowBackgrounds[2])
                    findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_grid).setBackgroundResource(gridBackgrounds[0])
                    findViewById<android.view.View>(com.qihoo.browser.ViewIds.image_simple).setBackgroundResource(simpleBackgrounds[0])
                    findViewById<android.widget.LinearLayout>(com.qihoo.browser.ViewIds.main_page_specify_url).setBackgroundResource(specifyUrlBackgrounds[0])
                    findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_flow).setTextColor(resources.getColor(R.color.iq))
                    findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_grid).setTextColor(resources.getColor(R.color.j_))
                    findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_simple).setTextColor(resources.getColor(R.color.j_))
                }
                findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_flow).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_grid).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                findViewById<android.widget.TextView>(com.qihoo.browser.ViewIds.text_simple).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                scrollFrameLayout?.setScrollEnable(true)
            }
            else -> {
            }
        }
        // Reports which mode is in use under the key homepage; any mode without a name of its own
        // is reported as Default.
        val map: MutableMap<String, String> = HashMap()
        val hp: String
        // The reported name comes from the homepageMode field, not the mode argument. After the
        // fixed-URL tap, for instance, the tiles show WebHome while the event still names the
        // earlier mode.
        hp = when (homepageMode) {
            com.qihoo.browser.ImageLoadConfig.HomepageMode.StaggerMode -> "StaggerMode"
            com.qihoo.browser.ImageLoadConfig.HomepageMode.WebHome -> "WebHome"
            com.qihoo.browser.ImageLoadConfig.HomepageMode.GridSiteSearch -> "GridSiteSearch"
            com.qihoo.browser.ImageLoadConfig.HomepageMode.GridSiteVertical -> "GridSiteVertical"
            else -> "Default"
        }
        map["homepage"] = hp
        com.qihoo.browser.dotting.DottingUtil.onEvent("Homepage_use_click", map)
    }

    /**
     * These two flags hold whether the wallpaper or toolbar screen returned RESULT_OK. finish()
     * treats either one as a change that needs a refresh and a RESULT_OK for this screen.
     */
    private var themeResultOk: Boolean = false
    private var toolbarResultOk: Boolean = false
    /**
     * Each result overwrites only its own flag, so a later cancelled visit to the same screen
     * clears an earlier success.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == themeRequestCode) {
            themeResultOk = resultCode == Activity.RESULT_OK
        } else if (requestCode == toolbarRequestCode) {
            toolbarResultOk = resultCode == Activity.RESULT_OK
        }
    }

    /**
     * Persists the pending mode and, if anything changed, refreshes the fold-screen and news state
     * before closing.
     */
    override fun finish() {
        // Falls back to the default mode if the field holds null.
        if (homepageMode == null) {
            homepageMode = com.qihoo.browser.ImageLoadConfig.HomepageMode.Default
        }
        // With WebHome pending and no parseable stored URL, shows a toast and returns without
        // super.finish(), so the activity stays open until the user picks another mode or stores a
        // valid address.
        if (homepageMode == com.qihoo.browser.ImageLoadConfig.HomepageMode.WebHome
                && com.qihoo.browser.util.UrlUtils.parseUrl(com.qihoo.browser.settings.AppSettings.BrowserSettings.getWebHomeUrl()) == null) {
            com.qihoo.browser.util.ToastHelper.getInstance().show(com.qihoo.browser.AppContext.getContext(), "设置失败，网址不能为空")
            return
        }
        // The mode stored before this save is copied to ExpandScreenHeader first, so it still
        // holds the old value once setHomepageMode writes the new one.
        com.qihoo.browser.homepage.foldscreen.ExpandScreenHeader.homepageMode = com.qihoo.browser.settings.AppSettings.BrowserSettings.getHomepageMode()
        // setHomepageMode is the left operand, so it always runs and saves the mode. The branch
        // runs when it returns true or when either child screen returned OK; reordering the
        // operands would let a set flag skip the save.
        if (com.qihoo.browser.settings.AppSettings.BrowserSettings.setHomepageMode(homepageMode, false) || toolbarResultOk || themeResultOk) {
            // Re-reads the fold state; the home page flipper is only told about it when the screen
            // is expanded.
            com.qihoo.browser.AppContext.setExpandScreen(com.qihoo.browser.util.FoldScreenUtil.isExpanded())
            if (com.qihoo.browser.AppContext.isExpandScreen()) {
                val browserActivity: com.qihoo.browser.BrowserActivity? = com.qihoo.browser.AppContext.getBrowserActivity()
                browserActivity?.getHomeRootView()?.tabPageFlipper?.onExpandScreenChanged(com.qihoo.browser.AppContext.isExpandScreen(), true)
            }
            // Only StaggerMode and Default change the news SDK's stagger flag; the other modes
            // leave it as it was.
            if (homepageMode == com.qihoo.browser.ImageLoadConfig.HomepageMode.StaggerMode) {
                com.qihoo360.newssdk.NewsSDK.setStaggerMode(true)
            } else if (homepageMode == com.qihoo.browser.ImageLoadConfig.HomepageMode.Default) {
                com.qihoo360.newssdk.NewsSDK.setStaggerMode(false)
            }
            // The news refresh runs 500 ms later on the busy runner, again only for StaggerMode or
            // Default. The lambda reads homepageMode when it runs, not when it was posted.
            com.doria.busy.BusyTaskHelper.BusyRunner.postDelayed(java.lang.Runnable {
                if ((homepageMode == com.qihoo.browser.ImageLoadConfig.HomepageMode.StaggerMode) or (homepageMode == com.qihoo.browser.ImageLoadConfig.HomepageMode.Default)) {
                    com.qihoo.browser.NewsRefreshHelper.refresh(AppContext.getBrowserActivity(), com.qihoo360.newssdk.protocol.report.NewsDottingUtil.DottingRefresh.DOTTING_OTHER.value)
                }
            }, 500)
            // The caller sees RESULT_OK only when this branch ran; otherwise the activity's
            // default result stands.
            setResult(Activity.RESULT_OK, null)
        }
        super.finish()
    }

    /**
     * The activity is reported to ActivityHelper before the base class tears it down.
     */
    override fun onDestroy() {
        com.qihoo.browser.util.ActivityHelper.onActivityDestroyed(this)
        super.onDestroy()
    }

    /**
     * Returns true to match the portrait lock set in onCreate.
     */
    protected override fun isPortrait(): Boolean {
        return true
    }

    /**
     * Dialog for entering the fixed home URL. It is an inner class so that it can read and write
     * the activity's fields, the website_url view and the stored setting directly. Everything is
     * wired in init, so a fresh instance is built for each tap.
     */
    inner class EditDialog(context: android.content.Context) : com.qihoo.browser.dialog.CustomDialog(context) {
        /**
         * The inflated content view; kept as a field so init can style its background for the
         * theme.
         */
        val editView: android.view.View

        init {
            setTitle("固定网址主页")
            // Inflated with a null parent, so the layout params below decide its size inside the
            // dialog.
            editView = layoutInflater.inflate(R.layout.dz, null)
            val param = android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT)
            // Fixed at 60 dp tall with 16 dp side margins, converted to pixels for the dialog's
            // density.
            param.height = com.qihoo.common.util.DisplayUtils.dip2px(context, 60.0f)
            param.leftMargin = com.qihoo.common.util.DisplayUtils.dip2px(context, 16.0f)
            param.rightMargin = com.qihoo.common.util.DisplayUtils.dip2px(context, 16.0f)
            addContentView(editView, param)
            (findViewById<View>(com.qihoo.browser.ViewIds.edit_title) as EditText).hint = (this@SettingMainPageActivity.findViewById<android.view.View>(com.qihoo.browser.ViewIds.website_url) as android.widget.TextView).hint
            (findViewById<View>(com.qihoo.browser.ViewIds.edit_title) as EditText).setText((this@SettingMainPageActivity.findViewById<android.view.View>(com.qihoo.browser.ViewIds.website_url) as android.widget.TextView).text)
            // The positive button starts enabled only if the prefilled text parses as a URL.
            setPositiveButtonEnable(com.qihoo.browser.util.UrlUtils.parseUrl((findViewById<View>(com.qihoo.browser.ViewIds.edit_title) as EditText).text.toString()) != null)
            (findViewById<View>(com.qihoo.browser.ViewIds.edit_title) as EditText).setSelection((findViewById<View>(com.qihoo.browser.ViewIds.edit_title) as EditText).text.length)
            // A non-empty stored URL replaces the text copied from the main screen's field.
            if (!android.text.TextUtils.isEmpty(com.qihoo.browser.settings.AppSettings.BrowserSettings.getWebHomeUrl())) {
                (findViewById<View>(com.qihoo.browser.ViewIds.edit_title) as EditText).setText(com.qihoo.browser.settings.AppSettings.BrowserSettings.getWebHomeUrl())
            }
            (findViewById<View>(com.qihoo.browser.ViewIds.edit_title) as EditText).addTextChangedListener(object : android.text.TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: kotlin.Int, count: kotlin.Int, after: kotlin.Int) {
                }

                // On every edit the clear button is shown whenever s is non-null, and the positive
                // button tracks whether the current text parses as a URL. An empty string
                // therefore disables it.
                override fun onTextChanged(s: CharSequence?, start: kotlin.Int, before: kotlin.Int, count: kotlin.Int) {
                    if (s != null) {
                        findViewById<View>(com.qihoo.browser.ViewIds.edit_clean).visibility = View.VISIBLE
                    }
                    setPositiveButtonEnable(com.qihoo.browser.util.UrlUtils.parseUrl(s.toString()) != null)
                }

                override fun afterTextChanged(s: android.text.Editable?) {
                }
            })
            (findViewById<View>(com.qihoo.browser.ViewIds.edit_title) as EditText).getViewTreeObserver().addOnGlobalLayoutListener(object : android.view.ViewTreeObserver.OnGlobalLayoutListener {
                // Runs on the first layout pass only: puts the cursor at the end, focuses the
                // field and opens the soft keyboard, then unregisters itself so later layouts do
                // not reopen the keyboard.
                override fun onGlobalLayout() {
                    (findViewById<View>(com.qihoo.browser.ViewIds.edit_title) as EditText).setSelection((findViewById<View>(com.qihoo.browser.ViewIds.edit_title) as EditText).text.length)
                    (findViewById<View>(com.qihoo.browser.ViewIds.edit_title) as EditText).setFocusable(true)
                    (findViewById<View>(com.qihoo.browser.ViewIds.edit_title) as EditText).requestFocus()
                    // Showing the keyboard needs the activity as well as the field, which is why
                    // this waits until the field is laid out.
                    com.qihoo.common.util.KeyboardUtils.showSoftInput(this@SettingMainPageActivity, findViewById<EditText>(com.qihoo.browser.ViewIds.edit_title))
                    (findViewById<View>(com.qihoo.browser.ViewIds.edit_title) as EditText).getViewTreeObserver().removeOnGlobalLayoutListener(this)
                }
            })
            (findViewById<View>(com.qihoo.browser.ViewIds.edit_clean) as android.widget.ImageView).setOnClickListener(object : android.view.View.OnClickListener {
                // Clearing the text fires onTextChanged, which disables the positive button for
                // the empty text.
                override fun onClick(v: android.view.View?) {
                    (findViewById<View>(com.qihoo.browser.ViewIds.edit_title) as EditText).setText("")
                }

            })

            // Keeps the edit view adjusted as the input method changes state. State 2 shows the
            // clear button only if the field has text; state 3 hides it. Other states change
            // nothing.
            supportInputMethodAdjust(editView, object : com.qihoo.browser.dialog.SlideBaseDialog.OnInputMethodStateListener {
                override fun onInputMethodStateChanged(dialog: com.qihoo.browser.dialog.SlideBaseDialog?, state: kotlin.Int) {
                    when (state) {
                        2 -> {
                            findViewById<EditText>(com.qihoo.browser.ViewIds.edit_title)?.let { edit: EditText ->
                                if (edit.text != null && edit.text.length > 0) {
                                    findViewById<View>(com.qihoo.browser.ViewIds.edit_clean).visibility = View.VISIBLE
                                }
                            }
                        }
                        3 -> {
                            findViewById<ImageView>(com.qihoo.browser.ViewIds.edit_clean)?.let { imageView: ImageView -> imageView.visibility = View.GONE }
                        }
                    }
                }
            })

            // Handles the confirm tap in three cases. Unparseable but non-empty text shows an
            // error toast and keeps the dialog open. Empty text just dismisses. Parseable text is
            // saved and then dismisses.
            setPositiveButton(R.string.a3y, object : com.qihoo.browser.dialog.SlideBaseDialog.OnDialogButtonClickListener {
                override fun onClick(dialog: com.qihoo.browser.dialog.SlideBaseDialog?, which: kotlin.Int) {
                    if (com.qihoo.browser.util.UrlUtils.parseUrl((findViewById<View>(com.qihoo.browser.ViewIds.edit_title) as EditText).text.toString()) == null) {
                        // An empty field is treated as backing out rather than an error.
                        if (!android.text.TextUtils.isEmpty((findViewById<View>(com.qihoo.browser.ViewIds.edit_title) as EditText).getText())) {
                            com.qihoo.browser.util.ToastHelper.getInstance().show(context, R.string.qk)
                        } else {
                            dismiss()
                        }
                    } else {
                        // The main screen shows the text as typed, while the stored copy may gain
                        // a scheme.
                        val url = (findViewById<View>(com.qihoo.browser.ViewIds.edit_title) as EditText).text.toString()
                        (this@SettingMainPageActivity.findViewById<android.view.View>(com.qihoo.browser.ViewIds.website_url) as TextView).setText(url)
                        if (!com.qihoo.browser.settings.AppSettings.BrowserSettings.getWebHomeUrl().equals(url, true)) {
                            homepageChanged = true
                            val loadUrl = if (!com.qihoo.browser.util.UrlUtils.hasScheme(url)) "http://$url" else url
                            com.qihoo.browser.settings.AppSettings.BrowserSettings.setWebHomeUrl(loadUrl)
                        }
                        // Clears the tab's home URL so it no longer holds a value set before this
                        // edit.
                        com.qihoo.browser.browser.tab.Tab.setHomeUrl(null)
                        dismiss()
                    }
                }
            })

            setNegativeButton(R.string.dz)
            // Runs after any dismissal: confirm, cancel or back. It decides the outcome from the
            // stored URL alone, not from the text left in the field.
            setOnDismissListener(object : com.qihoo.browser.dialog.SlideBaseDialog.OnDialogDismissListener {
                override fun onDismiss(dialog: com.qihoo.browser.dialog.SlideBaseDialog?) {
                    // Valid means the stored URL is non-empty and parses. Cancelling with a valid
                    // address already saved still counts as valid.
                    val validWebHome = !android.text.TextUtils.isEmpty(com.qihoo.browser.settings.AppSettings.BrowserSettings.getWebHomeUrl()) && com.qihoo.browser.util.UrlUtils.parseUrl(com.qihoo.browser.settings.AppSettings.BrowserSettings.getWebHomeUrl()) != null
                    // Scrolling is disabled while no valid web home is stored.
                    this@SettingMainPageActivity.scrollFrameLayout?.setScrollEnable(validWebHome)
                    // A valid stored URL makes WebHome the pending mode for finish() to persist.
                    // Otherwise the tiles are restyled back to the earlier mode, undoing the
                    // WebHome styling applied by the tap.
                    if (validWebHome) {
                        homepageMode = com.qihoo.browser.ImageLoadConfig.HomepageMode.WebHome
                    } else {
                        updateModeViews(homepageMode)
                    }
                }
            })

            // Uses the current theme model to pick the same day or night pair the main screen
            // uses: background index 3 with ja and jr colours at night, or index 2 with j_ and jq
            // by day.
            val theme = com.qihoo.browser.theme.ThemeModeManager.getInstance().curThemeModel
            if (theme.isNightTheme()) {
                editView.setBackgroundResource(specifyUrlBackgrounds[3])
                (findViewById<View>(com.qihoo.browser.ViewIds.edit_title) as EditText).setTextColor(resources.getColor(R.color.ja))
                (findViewById<View>(com.qihoo.browser.ViewIds.edit_title) as EditText).setHintTextColor(resources.getColor(R.color.jr))
            } else {
                editView.setBackgroundResource(specifyUrlBackgrounds[2])
                (findViewById<View>(com.qihoo.browser.ViewIds.edit_title) as EditText).setTextColor(resources.getColor(R.color.j_))
                (findViewById<View>(com.qihoo.browser.ViewIds.edit_title) as EditText).setHintTextColor(resources.getColor(R.color.jq))
            }
            // The same icon drawable as the main screen's website icon.
            val iconView = findViewById<View>(com.qihoo.browser.ViewIds.edit_icon) as android.widget.ImageView
            iconView.setImageResource(R.drawable.a7a)

        }
    }

    /**
     * Shared constants for this activity. The two request codes let onActivityResult tell the
     * wallpaper screen's result (101) from the toolbar screen's (102).
     */
    companion object {
        private val TAG = com.qihoo.browser.activity.SettingMainPageActivity::class.java.name
        private var themeRequestCode = 101
        private var toolbarRequestCode = 102
    }
}
