/*
 * Shows a four-column grid of icon-and-label cells built from pipe-delimited strings, each giving
 * a drawable resource id, a string resource id and, optionally, badge text and a dot flag.
 * setItemDates builds the inner GridAdapter and attaches it to the RecyclerView, and after that
 * setOnClickBack can add a click callback. GridAdapter.convert draws each cell's oval icon
 * background, label and badge, reading night mode from ThemeModeManager on every bind. A settings
 * subscription made at construction calls refresh, which rebinds all cells so theme changes appear
 * without rebuilding the adapter.
 */
package com.qihoo.browser.coffer

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.doria.core.build
import com.doria.core.setScheduler
import com.doria.flow.FlowHandle
import com.doria.lifecycle.ExecutorBuilder
import com.doria.source.ReactiveSource
import com.qihoo.browser.ViewIds
import com.qihoo.browser.settings.AppSettings
import com.qihoo.browser.settings.SettingsNotifier
import com.qihoo.browser.theme.ThemeModeManager
import com.qihoo.browser.util.DrawableUtil
import com.qihoo.common.util.DisplayUtils
import com.qihoo.lucifer.BaseQuickAdapter
import com.qihoo.lucifer.BaseViewHolder
import com.truefruit.browser.R
import java.util.Arrays

class CommonShadowGridView: LinearLayout {
    private lateinit var mContext: Context
    private lateinit var rootView: View
    /**
     * Null until setItemDates runs; while it is null, refresh and setOnClickBack do nothing.
     */
    private var adapter: GridAdapter?= null
    /**
     * When true, the first cell is drawn with its views disabled and its icon faded.
     */
    private var disabled = false
    constructor(context: Context): this(context, null)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        this.initView(context)
    }

    companion object

    private fun initView(context: Context) {
        mContext = context
        orientation = LinearLayout.VERTICAL
        // Inflates into this view, so the RecyclerView that setItemDates looks up is a child of
        // this layout.
        rootView = LayoutInflater.from(context).inflate(R.layout.by, this)
        // Refresh the grid whenever the settings change, bound to this view
        val source = ReactiveSource { _: FlowHandle<Unit>, _: SettingsNotifier.SettingsEvent -> refresh() }
                .setScheduler(ExecutorBuilder().forContext(getContext()).bindTo(this))
                .build()
        source.setSticky(false)
        // Each settings event runs refresh on the scheduler bound to this view.
        SettingsNotifier.subscribe(source)
    }

    /**
     * Each call builds a new adapter from a copy of the array, so a click listener set earlier
     * through setOnClickBack is lost and must be set again afterwards.
     */
    fun setItemDates(drawables: Array<String>) {
        val gridLayoutManager = GridLayoutManager(mContext, 4)
        val list = ArrayList(Arrays.asList(*drawables))
        adapter = GridAdapter(R.layout.bz, list)

        // All three lookups resolve to the same RecyclerView child inflated in initView.
        findViewById<RecyclerView>(ViewIds.id.common_shade_grid_layout_ry).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(ViewIds.id.common_shade_grid_layout_ry).adapter = adapter
        findViewById<RecyclerView>(ViewIds.id.common_shade_grid_layout_ry).isNestedScrollingEnabled = false

    }

    /**
     * Must be called after setItemDates, because before that the adapter is null and the callback
     * is dropped. The callback gets a key made of 100_ and the position, so position 3 gives
     * 100_3, plus the raw item string, or an empty string if no item is found.
     */
    fun setOnClickBack(onClick: (String, String) -> Unit) {
        adapter?.setOnItemClickListener { adapter, view, position ->
            onClick("100_$position", this.adapter?.getItem(position)?:"")
        }
    }

    /**
     * Wraps the icon resource in an oval of the given background color, with no inset and 8 dp
     * padding on every side. The overload below does the same for a drawable that is already
     * loaded.
     */
    private fun createOvalBackground(@DrawableRes iconDrawRes: Int, @ColorRes bgColorRes: Int): Drawable {
        val iconInner = intArrayOf(0, 0, 0, 0)
        val padding = DisplayUtils.dip2px(mContext, 8f)
        val iconPadding = intArrayOf(padding, padding, padding, padding)
        return DrawableUtil.getOvalLayerDrawable(mContext, bgColorRes, iconDrawRes, iconInner, iconPadding)
    }

    private fun createOvalBackground(iconDraw: Drawable, @ColorRes bgColorRes: Int): Drawable {
        val iconInner = intArrayOf(0, 0, 0, 0)
        val padding = DisplayUtils.dip2px(mContext, 8f)
        val iconPadding = intArrayOf(padding, padding, padding, padding)
        return DrawableUtil.getOvalLayerDrawable(mContext, bgColorRes, iconDraw, iconInner, iconPadding)
    }

    /**
     * Rebinds every cell, which re-reads night mode and the red dot setting.
     */
    fun refresh() {
        adapter?.notifyDataSetChanged()
    }
    inner class GridAdapter(layoutResId: Int, data: ArrayList<String>): BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
        /**
         * Fields are split on |: field 0 is the icon drawable id and field 1 the label string id,
         * and a four-field item adds badge text and a dot flag. An id field that is not a number
         * makes toInt throw.
         */
        override fun convert(helper: BaseViewHolder, item: String?) {
            item?.let {
                val themeModeManager = ThemeModeManager.getInstance()
                val nightMode = themeModeManager.isNightMode()
                val processIconBgRes = R.color.i3

                // Only the first cell loads its icon as a Drawable, so that its alpha can follow
                // the disabled state. Other cells pass the resource id straight to
                // createOvalBackground.
                if (helper.position == 0) {
                    val iconFavorite = ContextCompat.getDrawable(context, item.split("|")[0].toInt())

                    if (disabled) {
                        helper.getView<View>(R.id.q1).isEnabled = false
                        helper.getView<TextView>(R.id.q4).isEnabled = false
                        helper.getView<LinearLayout>(R.id.q0).isEnabled = false
                        // An alpha of 77 out of 255 leaves the icon mostly transparent while
                        // disabled, and 255 makes it fully opaque again.
                        iconFavorite?.alpha = 77
                    } else {
                        helper.getView<View>(R.id.q1).isEnabled = true
                        helper.getView<TextView>(R.id.q4).isEnabled = true
                        helper.getView<LinearLayout>(R.id.q0).isEnabled = true
                        iconFavorite?.alpha = 255
                    }
                    if (iconFavorite != null) {
                        helper.getView<View>(R.id.q1).background = createOvalBackground(iconFavorite,
                                if (nightMode) R.color.i4 else processIconBgRes)
                    }
                } else {
                    helper.getView<View>(R.id.q1).background = createOvalBackground(item.split("|")[0].toInt(),
                            if (nightMode) R.color.i4 else processIconBgRes)
                }


                // Dot and badge backgrounds are set for the theme here, before the visibility
                // rules below decide which of them is shown.
                if (nightMode) {
                    helper.getView<View>(R.id.q2).setBackgroundResource(R.drawable.sr)
                    helper.getView<TextView>(R.id.q3).setBackgroundResource(R.drawable.og)
                    helper.getView<TextView>(R.id.q3).setTextColor(mContext.getResources().getColor(R.color.fe));
                } else {
                    helper.getView<View>(R.id.q2).setBackgroundResource(R.drawable.sq)
                    helper.getView<TextView>(R.id.q3).setBackgroundResource(R.drawable.of)
                    helper.getView<TextView>(R.id.q3).setTextColor(mContext.getResources().getColor(R.color.j_))
                }

                val label = mContext.getString(item.split("|")[1].toInt())
                helper.getView<TextView>(R.id.q4).text = label
                helper.getView<TextView>(R.id.q4).setTextColor(resources.getColorStateList(if (nightMode) R.color.vn else R.color.vm))

                // The red dot case takes priority over badge fields. It needs this label, position
                // 8 and the setting to all be true, and it sets the same dot background as the day
                // branch, even in night mode.
                if (mContext.getString(R.string.wn) == label && helper.position == 8 && AppSettings.BrowserSettings.shouldShowRedDot()) {
                    helper.getView<View>(R.id.q2).visibility = View.VISIBLE
                    helper.getView<View>(R.id.q2).setBackgroundResource(R.drawable.sq)
                    helper.getView<TextView>(R.id.q3).visibility = View.GONE
                } else if (item.split("|").size == 4) {
                    val showRectTxt = item.split("|")[2]
                    val dotFlag = item.split("|")[3].toInt()


                    if (showRectTxt.isNotEmpty()) {
                        helper.getView<View>(R.id.q2).visibility = View.GONE
                        helper.getView<TextView>(R.id.q3).visibility = View.VISIBLE
                        helper.getView<TextView>(R.id.q3).text = showRectTxt
                    } else if (dotFlag == 1) {
                        helper.getView<View>(R.id.q2).visibility = View.VISIBLE
                        helper.getView<TextView>(R.id.q3).visibility = View.GONE
                    } else {
                        helper.getView<View>(R.id.q2).visibility = View.GONE
                        helper.getView<TextView>(R.id.q3).visibility = View.GONE
                    }
                } else {
                    // Two- or three-field items hide both markers, since a recycled holder may
                    // still show them from an earlier bind.
                    helper.getView<View>(R.id.q2).visibility = View.GONE
                    helper.getView<TextView>(R.id.q3).visibility = View.GONE
                }
            }
        }
    }
}
