/*
 * Builds a portrait settings screen for video playback. onCreate reads the current values from
 * AppSettings.BrowserSettings and fills each preference row's title and summary. It hides rows
 * that WebViewStaticsExtension reports as unsupported, and dims the player-specific rows unless
 * player type 0 is stored. A row click goes through onClick to showSingleChoiceDialog, which
 * preselects the index given by a matching get...Index helper. The chosen item is written back to
 * AppSettings, the row's summary is rebuilt by the matching get...Summary helper, and the dialog
 * closes. Apart from the stored settings, the only shared state is each row's enabled or clickable
 * flag and its alpha, which the player-type dialog switches together.
 */
package com.qihoo.browser.activity

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.qihoo.browser.ViewIds
import com.qihoo.browser.coffer.CheckBoxSwitchPreference
import com.qihoo.browser.coffer.ListPreference
import com.qihoo.browser.coffer.ScrollTouchHelper
import com.qihoo.browser.coffer.ScrollViewWithShadow
import com.qihoo.browser.dialog.SingleCheckDialog
import com.qihoo.browser.settings.AppSettings
import com.qihoo.webkit.extension.WebViewStaticsExtension
import com.truefruit.browser.R

/**
 * The activity is also the click listener for every list row that calls setOnClickListener(this),
 * so onClick has to tell the rows apart by view id.
 */
class SettingVideoPlayActivity : SettingBaseActivity(), View.OnClickListener {
    /**
     * These overrides hand the base activity views from the layout inflated in onCreate, so they
     * can only find anything after setContentView has run.
     */
    override fun getBackView(): View {
        return findViewById(ViewIds.back)
    }
    override fun getScrollView(): ScrollViewWithShadow {
        return findViewById(ViewIds.setting_pages_scrollview)
    }

    @SuppressLint("WrongViewCast")
    override fun getTitleView(): TextView {
        return findViewById(com.bun.miitmdid.R.id.title)
    }

    override fun getMainPageView(): TextView {
        return findViewById(ViewIds.setting_main_page)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Portrait is forced here and also reported by isPortrait, so the two must be kept in
        // step.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.nk)

        val title = findViewById<TextView>(com.bun.miitmdid.R.id.title)
        title.text = resources.getString(R.string.acl)

        val scrollView = findViewById<ScrollViewWithShadow>(ViewIds.setting_pages_scrollview)
        // The scroll view gets its touch handling from ScrollTouchHelper rather than its own.
        scrollView.setOnTouchListener(ScrollTouchHelper.createTouchListener(scrollView, null))

        val selectPlayer = findViewById<ListPreference>(ViewIds.setting_select_player)
        selectPlayer.setTitle(R.string.abl)
        selectPlayer.setSummary(getSelectPlayerSummary())
        selectPlayer.setOnClickListener(this)
        selectPlayer.setDividerVisible(false)

        // The player-specific options are only active while player type 0 is selected
        val systemSelect = AppSettings.BrowserSettings.getVideoPlayerType() == 0

        //悬浮播放
        if (WebViewStaticsExtension.hasVideoTopTiled()) {
            // This row is dimmed through clickability rather than the enabled flag. The
            // player-type dialog uses the same helper for it, so both paths change the same
            // property. The row never registers this activity as its click listener.
            val stickPlayer = findViewById<CheckBoxSwitchPreference>(ViewIds.setting_stick_player)
            setClickableWithAlpha(stickPlayer, systemSelect)
            stickPlayer.setTitle(R.string.ac6)
            stickPlayer.setSubTitle(R.string.ac7)
            // The switch starts from the stored value; saving a toggle is left to the preference
            // itself, under the key set next.
            stickPlayer.setOriginalChecked(AppSettings.BrowserSettings.isVideoStickTop())
            stickPlayer.setKey("KEY_PLAYER_STICK_TOP")
            stickPlayer.setDividerVisible(false)
        } else {
            // A hidden row is still in the layout, so the player-type dialog can look it up and
            // toggle it without a null result.
            findViewById<CheckBoxSwitchPreference>(ViewIds.setting_stick_player).visibility =
                View.GONE
        }

        //播放模式
        if (WebViewStaticsExtension.hasVideoPlayType()) {
            val playerMode = findViewById<ListPreference>(ViewIds.setting_player_mode)
            setEnabledWithAlpha(playerMode, systemSelect)
            playerMode.setTitle(R.string.abv)
            playerMode.setSummary(getPlayerModeSummary())
            playerMode.setOnClickListener(this)
            playerMode.setDividerVisible(false)
        } else {
            findViewById<ListPreference>(ViewIds.setting_player_mode).visibility = View.GONE
        }

        // 全屏
        val fullscreen = findViewById<ListPreference>(ViewIds.setting_player_fullscreen)
        // The fullscreen row has no capability check, so it is always shown and only follows the
        // player-type dimming.
        setEnabledWithAlpha(fullscreen, systemSelect)
        fullscreen.setTitle(R.string.abu)
        fullscreen.setSummary(getFullscreenSummary())
        fullscreen.setOnClickListener(this)
        fullscreen.setDividerVisible(false)

        //长按加速-倍数
        if (WebViewStaticsExtension.hasVideoLongPressRate()) {
            val speed = findViewById<ListPreference>(ViewIds.setting_player_speed)
            setEnabledWithAlpha(speed, systemSelect)
            speed.setTitle(R.string.abw)
            speed.setSummary(getSpeedSummary())
            speed.setOnClickListener(this)
            speed.setDividerVisible(false)
        } else {
            findViewById<ListPreference>(ViewIds.setting_player_speed).visibility = View.GONE
        }

    }

    /**
     * The view only changes when the flag actually differs, so repeated calls are no-ops. For
     * example, an enabled row passed false becomes disabled at alpha 0.3, and a second false call
     * changes nothing. Alpha is never reset if the flag already matches.
     */
    private fun setEnabledWithAlpha(view: View, en: Boolean) {
        if (view.isEnabled != en) {
            view.isEnabled = en
            view.alpha = if (en) 1.0f else 0.3f
        }
    }

    /**
     * This is the same pattern as setEnabledWithAlpha, but applied to isClickable. A view that is
     * unclickable yet still enabled keeps its alpha at 1.0 until it goes through here.
     */
    private fun setClickableWithAlpha(view: View, enable: Boolean) {
        if (view.isClickable != enable) {
            view.isClickable = enable
            view.alpha = if (enable) 1.0f else 0.3f
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.b7e -> {
                // Only the first two entries are offered. The preselected index is 0 for a stored
                // type 0 and 1 for any other stored type, so an unexpected type still maps to a
                // valid item.
                val options = resources.getStringArray(R.array.u).take(2)
                showSingleChoiceDialog(
                    R.string.abl,
                    options,
                    if (AppSettings.BrowserSettings.getVideoPlayerType() == 0) 0 else 1,
                    object : SingleCheckDialog.OnItemClickListener {
                        override fun onItemClick(dialog: SingleCheckDialog, v: View, position: Int) {
                            // Choosing position 0 or 1 stores that player type and flips all four
                            // dependent rows in one step. Any other position stores nothing, but
                            // the summary is still refreshed and the dialog still closed.
                            when (position) {
                                0 -> {
                                    AppSettings.BrowserSettings.setVideoPlayerType(0)
                                    setClickableWithAlpha(
                                        findViewById(ViewIds.setting_stick_player),
                                        true
                                    )
                                    setEnabledWithAlpha(
                                        findViewById(ViewIds.setting_player_mode),
                                        true
                                    )
                                    setEnabledWithAlpha(
                                        findViewById(ViewIds.setting_player_speed),
                                        true
                                    )
                                    setEnabledWithAlpha(
                                        findViewById(ViewIds.setting_player_fullscreen),
                                        true
                                    )
                                }
                                1 -> {
                                    AppSettings.BrowserSettings.setVideoPlayerType(1)
                                    setClickableWithAlpha(
                                        findViewById(ViewIds.setting_stick_player),
                                        false
                                    )
                                    setEnabledWithAlpha(
                                        findViewById(ViewIds.setting_player_mode),
                                        false
                                    )
                                    setEnabledWithAlpha(
                                        findViewById(ViewIds.setting_player_speed),
                                        false
                                    )
                                    setEnabledWithAlpha(
                                        findViewById(ViewIds.setting_player_fullscreen),
                                        false
                                    )
                                }
                            }
                            // The summary is rebuilt after the write so that it reads the new
                            // stored type.
                            findViewById<ListPreference>(ViewIds.setting_select_player)
                                .setSummary(getSelectPlayerSummary())
                            dialog.dismiss()
                        }
                    })
            }
            R.id.b7g -> {
                val options = resources.getStringArray(R.array.w).take(3)
                showSingleChoiceDialog(
                    R.string.abv,
                    options,
                    getPlayerModeIndex(),
                    object : SingleCheckDialog.OnItemClickListener {
                        override fun onItemClick(dialog: SingleCheckDialog, v: View, position: Int) {
                            // Positions 0 to 2 are stored as the same play-mode number, and
                            // getPlayerModeIndex reverses this when the dialog reopens.
                            when (position) {
                                0 -> AppSettings.BrowserSettings.setVideoPlayMode(0)
                                1 -> AppSettings.BrowserSettings.setVideoPlayMode(1)
                                2 -> AppSettings.BrowserSettings.setVideoPlayMode(2)
                            }
                            findViewById<ListPreference>(ViewIds.setting_player_mode).setSummary(
                                getPlayerModeSummary()
                            )
                            dialog.dismiss()
                        }
                    })
            }

            R.id.b7h -> {
                val options = resources.getStringArray(R.array.v).take(3)
                showSingleChoiceDialog(
                    R.string.abu,
                    options,
                    getFullscreenIndex(),
                    object : SingleCheckDialog.OnItemClickListener {
                        override fun onItemClick(dialog: SingleCheckDialog, v: View, position: Int) {
                            // The chosen position is stored directly as the fullscreen mode.
                            AppSettings.BrowserSettings.setVideoFullscreenMode(position)
                            when (position) {
                                0 -> AppSettings.BrowserSettings.setVideoFullscreenMode(0)
                                1 -> AppSettings.BrowserSettings.setVideoFullscreenMode(1)
                                2 -> AppSettings.BrowserSettings.setVideoFullscreenMode(2)
                            }
                            findViewById<ListPreference>(ViewIds.setting_player_fullscreen)
                                .setSummary(getFullscreenSummary())
                            dialog.dismiss()
                        }
                    })
            }
            R.id.b7i -> {
                val options = resources.getStringArray(R.array.x).take(3)
                showSingleChoiceDialog(
                    R.string.abw,
                    options,
                    getSpeedIndex(),
                    object : SingleCheckDialog.OnItemClickListener {
                        override fun onItemClick(dialog: SingleCheckDialog, v: View, position: Int) {
                            when (position) {
                                // Positions map to long-press multipliers 2f, 3f and 4f.
                                // getSpeedIndex turns the stored float back into a position.
                                0 -> AppSettings.BrowserSettings.setVideoLongPressSpeed(2f)
                                1 -> AppSettings.BrowserSettings.setVideoLongPressSpeed(3f)
                                2 -> AppSettings.BrowserSettings.setVideoLongPressSpeed(4f)
                            }
                            findViewById<ListPreference>(ViewIds.setting_player_speed).setSummary(
                                getSpeedSummary()
                            )
                            dialog.dismiss()
                        }
                    })
            }
        }
    }

    /**
     * The dialog shows only a negative button, so the item listener is the only way a choice gets
     * applied. Every listener here dismisses the dialog itself. itemId is the index of the item to
     * preselect in options.
     */
    private fun showSingleChoiceDialog(
        titleResId: Int,
        options: List<String>,
        itemId: Int,
        listener: SingleCheckDialog.OnItemClickListener
    ) {
        val dialog = SingleCheckDialog(this)
        dialog.setTitle(titleResId)
        dialog.addItems(options)
        dialog.selectItem(itemId)
        dialog.setOnItemClickListener(listener)
        dialog.setOnlyShowNegativeButton()
        dialog.setNegativeButton(R.string.dz)
        dialog.show()
    }

    /**
     * Stored modes 0 to 2 map to the same index, and any other value falls back to 0. For example,
     * a stored 5 opens the dialog with the first item selected.
     */
    private fun getPlayerModeIndex(): Int {
        return when (AppSettings.BrowserSettings.getVideoPlayMode()) {
            0 -> 0
            1 -> 1
            2 -> 2
            else -> 0
        }
    }

    private fun getFullscreenIndex(): Int {
        return when (AppSettings.BrowserSettings.getVideoFullscreenMode()) {
            0 -> 0
            1 -> 1
            2 -> 2
            else -> 0
        }
    }

    /**
     * The stored speed is truncated before matching, so 2.5f becomes 2 and gives index 0. An
     * unlisted speed such as 1.5f becomes 1, falls to else, and preselects index 1, the 3x item.
     */
    private fun getSpeedIndex(): Int {
        return when (AppSettings.BrowserSettings.getVideoLongPressSpeed().toInt()) {
            2 -> 0
            3 -> 1
            4 -> 2
            else -> 1
        }
    }

    /**
     * The summary is read straight from the string array: a stored type 0 shows entry 2, and any
     * other type shows entry 1.
     */
    private fun getSelectPlayerSummary(): String {
        return resources.getStringArray(R.array.u)[
            if (AppSettings.BrowserSettings.getVideoPlayerType() == 0) 2 else 1]
    }

    /**
     * An unknown play mode shows the same text as mode 0, which matches the fallback in
     * getPlayerModeIndex.
     */
    private fun getPlayerModeSummary(): String {
        return when (AppSettings.BrowserSettings.getVideoPlayMode()) {
            0 -> resources.getStringArray(R.array.w)[0]
            1 -> resources.getStringArray(R.array.w)[1]
            2 -> resources.getStringArray(R.array.w)[2]
            else -> resources.getStringArray(R.array.w)[0]
        }
    }

    /**
     * An unknown fullscreen mode shows the same entry as mode 0.
     */
    private fun getFullscreenSummary(): String {
        return when (AppSettings.BrowserSettings.getVideoFullscreenMode()) {
            0 -> resources.getStringArray(R.array.v)[3]
            1 -> resources.getStringArray(R.array.v)[1]
            2 -> resources.getStringArray(R.array.v)[2]
            else -> resources.getStringArray(R.array.v)[3]
        }
    }

    /**
     * The speed goes through the same toInt truncation as getSpeedIndex, so a stored 3.9f is
     * summarised as 3.
     */
    private fun getSpeedSummary(): String {
        return when (AppSettings.BrowserSettings.getVideoLongPressSpeed().toInt()) {
            2 -> resources.getStringArray(R.array.x)[0]
            3 -> resources.getStringArray(R.array.x)[3]
            4 -> resources.getStringArray(R.array.x)[2]
            else -> resources.getStringArray(R.array.x)[3]
        }
    }

    /**
     * This agrees with the portrait orientation requested in onCreate.
     */
    override fun isPortrait(): Boolean {
        return true
    }

}
