/*
 * Shows a favorites folder by hosting a FavoritesHistoryFragment in container R.id.gk, titled from
 * the intent's folder-name extra or a fallback string. The back view and the system back key are
 * both passed to the fragment's handleBack. The fragment's edit-mode callback hides the back view
 * while editing. When sharing is enabled in settings, a title-bar button opens
 * FavoritesShareActivity with this screen's folder name and parent id.
 */
package com.qihoo.browser.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.qihoo.browser.ViewIds
import com.qihoo.browser.browser.favhis.FavoritesHistoryFragment
import com.qihoo.browser.dialog.SlideBaseDialog
import com.qihoo.browser.dotting.DottingUtil
import com.qihoo.browser.settings.AppSettings
import com.truefruit.browser.R

/**
 * @description: 收藏界面
 *
 */
class NewsFavoriteActivity : ActivityBase(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a8)
        val title = findViewById<View>(com.bun.miitmdid.R.id.title) as TextView
        val folderName = intent.getStringExtra("INTENT_KEY_FOLD_NAME")
        // TextUtils.isEmpty covers both a missing extra (null) and an empty name, so either case
        // shows R.string.o6.
        if (TextUtils.isEmpty(folderName)) {
            title.setText(R.string.o6)
        } else {
            title.setText(folderName)
        }

        val legacyTitle = findViewById<TextView>(ViewIds.back_text)
        // The safe call skips this when the layout has no such view.
        legacyTitle?.setText(R.string.oz)
        // When sharing is off, the right button is left exactly as the layout defines it, with no
        // icon and no listener set here.
        if (AppSettings.BrowserSettings.isShareVisible()) {
            findViewById<TextView>(ViewIds.title_right_button).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.a78, 0)
            findViewById<TextView>(ViewIds.title_right_button).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.title_right_button).setOnClickListener(this)
        }
        findViewById<TextView>(ViewIds.back)?.setOnClickListener(this)
        val favFragment = FavoritesHistoryFragment()
        // The back view is hidden while the fragment is in edit mode and restored when edit mode
        // ends.
        favFragment.setEditModeListener(object : FavoritesHistoryFragment.EditModeListener {
            override fun onEditModeChanged(isEnable: Boolean) {
                if (isEnable) {
                    findViewById<TextView>(ViewIds.back)?.visibility = View.GONE
                } else {
                    findViewById<TextView>(ViewIds.back)?.visibility = View.VISIBLE
                }
            }
        })
        // replace leaves one fragment in the container, which onClick and onBackPressed expect to
        // find at fragments[0].
        supportFragmentManager.beginTransaction().replace(R.id.gk, favFragment).commit()
    }

    override fun onClick(v: View) {
        if (R.id.gl == v.id) {
            val fragment = supportFragmentManager.fragments[0]
            (fragment as FavoritesHistoryFragment).handleBack()
        } else if (R.id.b0n == v.id) {
            DottingUtil.onEvent("favorite_share_click")
            val shareIntent = Intent(this@NewsFavoriteActivity, FavoritesShareActivity::class.java)
            shareIntent.putExtra("INTENT_KEY_FOLD_NAME", intent.getStringExtra("INTENT_KEY_FOLD_NAME"))
            // The parent id defaults to 0 when the extra is absent.
            shareIntent.putExtra("INTENT_KEY_PARENT_ID", intent.getIntExtra("INTENT_KEY_PARENT_ID", 0))
            shareIntent.putExtra("INTENT_KEY_IS_ROOT", false)
            shareIntent.putExtra("INTENT_KEY_IS_CHECK_ALL", true)
            shareIntent.putExtra("INTENT_KEY_IS_FROM_FEIGE", false)
            startActivity(shareIntent)
        }
    }

    override fun onBackPressed() {
        // When a slide dialog consumes the back press, the fragment is not told.
        if (SlideBaseDialog.intercept(this)) {
            return
        }

        // super.onBackPressed is never called, so whether the screen closes depends on what
        // handleBack does. Nothing is forwarded if the first fragment is another type.
        val fragment = supportFragmentManager.fragments[0]
        if (fragment is FavoritesHistoryFragment) {
            fragment.handleBack()
        }
    }
}
