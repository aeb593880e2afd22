/*
 * Shows a five-column grid of page color presets and saves the tapped one into the browser's web
 * color settings. getItemData supplies what each tile looks like. getScreenWebColor supplies, at
 * the same position, the text, background and border colors that are actually stored. ColorAdapter
 * draws the tiles and asks BorderColorTextView to mark the selected one using the stored color
 * scheme index. After a tap, the adapter is notified so every tile redraws its selected state.
 */
package com.qihoo.browser.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.LinearLayout
import com.qihoo.browser.browser.bottombar.BorderColorTextView
import com.qihoo.browser.settings.AppSettings
import com.qihoo.common.util.DisplayUtils
import com.truefruit.browser.R

class MenuWebColorDialog constructor(context: Context) : SlideDialog(context) {

    private var gridView: GridView
    private var adapter: ColorAdapter? = null

    init {
        // The grid is built in code and becomes the dialog's whole content. The layout params
        // below set 20dp top and bottom margins and 15dp side margins.
        gridView = GridView(context)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        setContentView(gridView)
        gridView.numColumns = 5
        params.bottomMargin = DisplayUtils.dp(context, 20f)
        params.topMargin = params.bottomMargin
        params.leftMargin = DisplayUtils.dp(context, 15f)
        params.rightMargin = params.leftMargin
        gridView.layoutParams = params
        gridView.selector = ColorDrawable(context.resources.getColor(R.color.sm))
        gridView.verticalSpacing = 0
        adapter = ColorAdapter(context, getItemData(), getScreenWebColor())
        gridView.adapter = adapter
        gridView.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                if (getScreenWebColor().size <= position) {
                    return@OnItemClickListener
                }
                AppSettings.BrowserSettings.setWebColors(
                    getScreenWebColor()[position].textColor,
                    getScreenWebColor()[position].bgColor,
                    getScreenWebColor()[position].borderColor,
                    getScreenWebColor()[position].borderWidth
                )
                adapter?.notifyDataSetChanged()
            }
    }

    /**
     * Tile appearance only, in the same order as getScreenWebColor. Tile i shows the title of
     * scheme i and previews it with these colors.
     */
    private fun getItemData(): List<ColorItem> {
        val result: MutableList<ColorItem> = ArrayList()
        result.add(ColorItem("默认", 4280427042L, 4294967295L))
        result.add(ColorItem("浅灰", 4284900966L, 4294572537L))
        result.add(ColorItem("淡黄", 4286602819L, 4294439135L))
        result.add(ColorItem("淡粉", 4291984277L, 4294567406L))
        result.add(ColorItem("淡绿", 4282340926L, 4292274901L))
        result.add(ColorItem("中灰", 4283128939L, 4293322470L))
        result.add(ColorItem("浅蓝", 4283128939L, 4291550959L))
        result.add(ColorItem("浅紫", 4291412963L, 4285030291L))
        result.add(ColorItem("蓝灰", 4290496975L, 4281818991L))
        result.add(ColorItem("墨黑", 4289247678L, 4281810753L))
        return result
    }

    /**
     * Colors are held as Long and narrowed with toInt when drawn, which keeps the low 32 bits as
     * the ARGB int Android expects.
     */
    class ColorItem {
        var title: String
        var textColor: Long = 0
        var bgColor: Long = 0

        constructor(title: String, textColor: Long, bgColor: Long) {
            this.title = title
            this.textColor = textColor
            this.bgColor = bgColor
        }
    }

    /**
     * Adapter over the tile list. schemes is read only to decide which tile is drawn as selected.
     */
    class ColorAdapter constructor(var context: Context, var items: List<ColorItem>, colorSchemes: Array<ColorScheme>?) : BaseAdapter() {
        private var schemes: Array<ColorScheme>? = null

        init {
            schemes = colorSchemes
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val item = items[position]
            // Reuses convertView when the grid recycles a tile. A new view is inflated, and its
            // ViewHolder is stored in the tag, only when there is nothing to reuse.
            var view = convertView
            var holder: ViewHolder? = null
            if (view == null) {
                view = View.inflate(context, R.layout.df, null)
                holder = ViewHolder(view)
                view.tag = holder
            }
            holder = view.tag as ViewHolder
            holder.titleView.text = item.title
            holder.titleView.setTextColor(item.textColor.toInt())
            val currentColorIndex = AppSettings.BrowserSettings.getColorSchemeIndex()
            // The third argument is true when the stored color scheme index equals the scheme's
            // textColor at this position. It is false when schemes is null.
            holder.titleView.setStyle(
                    position, item.bgColor.toInt(),
                    currentColorIndex == schemes?.get(position)?.textColor
            )
            return view
        }

        inner class ViewHolder constructor(view: View) {
            var titleView: BorderColorTextView

            init {
                titleView = view.findViewById<View>(R.id.wx) as BorderColorTextView
            }
        }

        override fun getItem(position: Int): Any {
            return items[position]
        }

        /**
         * Uses the position itself as the stable id, since the list is fixed for the dialog's
         * lifetime.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return items.size
        }


    }

    /**
     * The values written to settings on a tap. Every preset here uses a border width of 0.
     */
    class ColorScheme constructor(val title: String, val textColor: Int, val bgColor: Int, val borderColor: Int,
                                  val borderWidth: Int)

    /**
     * Builds a new array on each call, so the click handler constructs it again for every field it
     * reads.
     */
    private fun getScreenWebColor(): Array<ColorScheme> {
        return arrayOf<ColorScheme>(
            ColorScheme("默认", -1, -16777216, -13421773, 0),
            ColorScheme("浅灰", -394759, -13421773, -12348181, 0),
            ColorScheme("淡黄", -528161, -13421773, -6197434, 0),
            ColorScheme("淡粉", -397068, -13421773, -2594935, 0),
            ColorScheme("淡绿", -2232612, -13421773, -12545220, 0),
            ColorScheme("中灰", -1644826, -13421773, -12348181, 0),
            ColorScheme("浅蓝", -3416337, -13421773, -12348181, 0),
            ColorScheme("浅紫", -2501141, -13421773, -9084963, 0),
            ColorScheme("蓝灰", -13412249, -4470321, -12348181, 0),
            ColorScheme("墨黑", -13156543, -5719618, -12348181, 0)
        )
    }

    /**
     * Closes the dialog for callers, with the same effect as dismiss.
     */
    fun close() {
        dismiss()
    }
}
