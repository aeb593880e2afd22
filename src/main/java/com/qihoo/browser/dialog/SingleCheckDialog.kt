/*
 * Lists text items as check rows in a vertical container and checks at most one at a time. addItem
 * tags each row with its index. A click checks that row through selectItem, then passes the
 * dialog, the row and the index to the listener.
 */
package com.qihoo.browser.dialog

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import com.qihoo.browser.coffer.CheckBoxTickPreference

class SingleCheckDialog(context: Context) : CustomDialog(context), View.OnClickListener {
    private var itemClickListener: SingleCheckDialog.OnItemClickListener? = null
    private val itemContainer: LinearLayout

    init {
        itemContainer = LinearLayout(context)
        itemContainer.orientation = LinearLayout.VERTICAL
        addContentView(itemContainer)
    }

    fun addItem(name: String) {
        val itemView = CheckBoxTickPreference(context, null)
        itemView.setTitle(name)
        itemView.setDividerVisible(false)
        itemContainer.addView(itemView)
        // Read after addView, so the first row gets 0 and the second gets 1. onClick reports this
        // tag as the position.
        itemView.tag = itemContainer.childCount-1
        itemView.setOnClickListener(this)
    }

    fun addItems(items: List<String>) {
        for (item in items) {
            addItem(item)
        }
    }

    override fun onClick(v: View) {
        val itemTag = v.tag
        // A tag that is not an Int falls back to 0, which selects the first row.
        var position = if (itemTag is Int) itemTag else null
        if (position == null) position = 0
        selectItem(position)
        itemClickListener?.onItemClick(this, v, position)
    }

    fun setOnItemClickListener(itemClickListener: SingleCheckDialog.OnItemClickListener?) {
        this.itemClickListener = itemClickListener
    }

    /**
     * A position outside 0..count-1 unchecks every row. Each child is cast, so the container may
     * hold only rows added through addItem.
     */
    fun selectItem(position: Int) {
        val count = itemContainer.childCount
        for (i in 0..count - 1) {
            val child = itemContainer.getChildAt(i) as CheckBoxTickPreference
            if (i == position) {
                child.setChecked(true)
            } else {
                child.setChecked(false)
            }
        }
    }


    interface OnItemClickListener {
        fun onItemClick(dialog: SingleCheckDialog, itemView: View, position: Int)
    }
}
