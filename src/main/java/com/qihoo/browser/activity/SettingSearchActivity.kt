/*
 * Builds the search settings screen: an engine row whose summary names the stored search engine,
 * and switches for search history and recommendations loaded from BrowserSettings. Tapping the
 * engine row opens the shared search popup through SearchEngineClickListener, which rewrites the
 * summary after a choice. Switch changes are routed to this activity's onSwitchChanged through the
 * CheckBoxChangeListener interface. The screen forces portrait while open and reapplies the app's
 * orientation setting in onDestroy.
 */
package com.qihoo.browser.activity

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.qihoo.browser.ViewIds
import com.qihoo.browser.browser.SearchEngineManager
import com.qihoo.browser.coffer.CheckBoxChangeListener
import com.qihoo.browser.coffer.CheckBoxSwitchPreference
import com.qihoo.browser.coffer.ListPreference
import com.qihoo.browser.coffer.ScrollTouchHelper
import com.qihoo.browser.coffer.ScrollViewWithShadow
import com.qihoo.browser.dialog.SearchPopup
import com.qihoo.browser.settings.BrowserSettings
import com.qihoo.browser.theme.models.ThemeModel
import com.qihoo.browser.util.ActivityHelper
import com.truefruit.browser.R

class SettingSearchActivity : SettingBaseActivity(), CheckBoxChangeListener {

    override fun getBackView(): View {
        return findViewById<TextView>(ViewIds.id.back)
    }

    override fun getScrollView(): ScrollViewWithShadow {
        return findViewById(ViewIds.id.setting_pages_scrollview)
    }

    @SuppressLint("WrongViewCast")
    override fun getTitleView(): TextView {
        return findViewById<TextView>(com.bun.miitmdid.R.id.title)
    }

    override fun getMainPageView(): TextView {
        return findViewById(ViewIds.id.setting_main_page)
    }

    override fun onThemeChanged(curModel: ThemeModel) {
        super.onThemeChanged(curModel)
        if (curModel.isNightMode()) {

        } else {

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.nj)

        (findViewById<View>(com.bun.miitmdid.R.id.title) as TextView).text = resources.getString(R.string.ac0)

        val mListScrollView = findViewById<ScrollViewWithShadow>(ViewIds.id.setting_pages_scrollview)
        // The scroll view that getScrollView returns gets its touch listener from
        // ScrollTouchHelper.
        mListScrollView.setOnTouchListener(
            ScrollTouchHelper.createTouchListener(
                mListScrollView,
                null
            )
        )

        //搜索引擎设置
        val setting_change_engine = findViewById<ListPreference>(ViewIds.id.setting_change_engine)
        setting_change_engine.setTitle(R.string.ac1)
        // The summary is the stored engine value turned into a display name by
        // SearchPopup.getEngineName.
        setting_change_engine.setSummary(SearchPopup.getEngineName(this, BrowserSettings.getSearchEngine()))
        // The listener keeps this preference so it can update the same row's summary after the
        // popup closes.
        setting_change_engine.setOnClickListener(SearchEngineClickListener(setting_change_engine, this))
        setting_change_engine.setLineVisible(false)
        //显示搜索记录
        val setting_show_history = findViewById<CheckBoxSwitchPreference>(ViewIds.id.setting_show_search_history)
        setting_show_history.setTitle(R.string.ac2)
        setting_show_history.setOriginalChecked(BrowserSettings.isShowSearchHistory())
        setting_show_history.setKey("pref_show_search_history")
        setting_show_history.setOnCheckBoxPreferenceChangeListener(this)
        setting_show_history.setLineVisible(false)
        //猜你喜欢
        val setting_show_recommend = findViewById<CheckBoxSwitchPreference>(ViewIds.id.setting_show_recommend)
        setting_show_recommend.setTitle(R.string.ac3)
        setting_show_recommend.setOriginalChecked(BrowserSettings.isShowGuessYourFavorite())
        setting_show_recommend.setKey("show_guess_your_favorite")
        setting_show_recommend.setOnCheckBoxPreferenceChangeListener(this)
        setting_show_recommend.setLineVisible(false)
    }

    override fun onSwitchChanged(layout: LinearLayout?, checked: Boolean) {
        when (layout?.id) {
        }
    }


    /**
     * As a nested rather than inner class, it gets the activity and preference through its
     * constructor instead of an implicit outer reference.
     */
    class SearchEngineClickListener(
        val preference: ListPreference,
        val activity: SettingSearchActivity
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            // The popup is opened through the SearchEngineManager singleton with this screen's
            // activity as its host.
            SearchEngineManager.Holder.getInstance().showSearchPopup(
                activity,
                false,
                object : SearchPopup.OnSearchPopupListener {
                    override fun onEngineSelected(index: Int) {
                        // The summary is read back from BrowserSettings rather than built from
                        // index, so it shows whatever engine is stored when this callback runs.
                        preference.setSummary(SearchPopup.getEngineName(activity, BrowserSettings.getSearchEngine()))
                    }
                })
        }

    }
    override fun onDestroy() {
        // This screen forced portrait in onCreate, so the app's own orientation setting is
        // reapplied before the base class tears the activity down.
        ActivityHelper.updateScreenOrientation(this)
        super.onDestroy()
    }

    companion object {
        private val TAG = SettingSearchActivity::class.java.name
    }

    override fun isPortrait(): Boolean {
        return true
    }
}
