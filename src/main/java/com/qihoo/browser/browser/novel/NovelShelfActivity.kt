package com.qihoo.browser.browser.novel

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qihoo.browser.AppContext
import com.qihoo.browser.activity.ActivityBase
import com.qihoo.browser.browser.usercenter.UserCenterManager
import com.qihoo.browser.browser.usercenter.UserInfo
import com.qihoo.db.entity.NovelRecord
import com.truefruit.browser.R

/**
 * The bookshelf: the saved novels as covers (a tap opens one), the signed-in user's name on top, an edit mode
 * with check boxes, and "add" to save the page the browser shows.
 */
class NovelShelfActivity : ActivityBase(), NovelManager.ShelfListener {
    private val novels = ArrayList<NovelRecord>()
    private var editing = false
    private lateinit var list: RecyclerView
    private lateinit var userView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.novel_shelf)
        userView = findViewById(R.id.novel_shelf_user)
        list = findViewById(R.id.novel_shelf_list)
        list.layoutManager = GridLayoutManager(this, 3)
        list.adapter = object : RecyclerView.Adapter<NovelViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                NovelViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.novel_item, parent, false)) { _, _ -> }

            override fun getItemCount() = novels.size

            override fun onBindViewHolder(holder: NovelViewHolder, position: Int) {
                val novel = novels[position]
                holder.bind(editing, novel)
                val newest = holder.itemView.findViewById<TextView>(R.id.novel_newest)
                newest.text = novel.getNewestChapter() ?: ""
                newest.tag = novel.getUrl()
            }
        }
        findViewById<View>(R.id.gl).setOnClickListener { finish() }
        findViewById<View>(R.id.novel_shelf_edit).setOnClickListener {
            editing = !editing
            list.adapter?.notifyDataSetChanged()
        }
        findViewById<View>(R.id.novel_shelf_add).setOnClickListener { addShownPage() }
        NovelManager.instance.listener = this
        NovelManager.instance.updateUserCenter(UserCenterManager.getUserInfo(), false)
        onShelfChanged()
    }

    /** Saves the page the browser shows (title, address) to the shelf. */
    private fun addShownPage() {
        val web = AppContext.getBrowserActivity()?.homeRootView?.webView ?: return
        val url = web.url ?: return
        NovelManager.instance.save(web.title ?: "", "", url, "", "")
    }

    override fun onShelfChanged() {
        Thread {
            val all = NovelManager.instance.getNovels()
            runOnUiThread {
                novels.clear()
                novels.addAll(all)
                list.adapter?.notifyDataSetChanged()
            }
        }.start()
    }

    override fun onUserInfo(userInfo: UserInfo?) {
        userView.visibility = if (userInfo == null) View.GONE else View.VISIBLE
        userView.text = userInfo?.getAccountName() ?: ""
    }

    override fun onDestroy() {
        if (NovelManager.instance.listener === this) NovelManager.instance.listener = null
        super.onDestroy()
    }
}
