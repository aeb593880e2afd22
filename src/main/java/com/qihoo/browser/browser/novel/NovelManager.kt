package com.qihoo.browser.browser.novel

import com.qihoo.browser.AppContext
import com.qihoo.browser.browser.usercenter.UserInfo
import com.qihoo.db.entity.NovelRecord
import com.qihoo.db.manager.DbManager
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * The bookshelf: its novels (the novel store of DbManager) and their updates, each run by its action in the
 * background; the shelf screen listens for changes and for the user's info.
 */
class NovelManager private constructor() {
    interface ShelfListener {
        fun onShelfChanged()
        fun onUserInfo(userInfo: UserInfo?)
    }

    private val executor = Executors.newSingleThreadExecutor()
    private val main = android.os.Handler(android.os.Looper.getMainLooper())
    var listener: ShelfListener? = null

    private var dbContext: android.content.Context? = null

    /** Opens the novel store of the running app (again when the app is a new one). */
    @Synchronized
    private fun ensureDb() {
        if (dbContext !== AppContext.getContext()) {
            dbContext = AppContext.getContext()
            DbManager.init(AppContext.getContext())
        }
    }

    fun getCount(): Int {
        ensureDb()
        return DbManager.getInstance().getNovelDao().queryBuilder().list().size
    }

    fun getNovels(): List<NovelRecord> {
        ensureDb()
        return DbManager.getInstance().getNovelDao().queryBuilder().list()
    }

    private fun run(action: () -> Unit) {
        ensureDb()
        executor.execute {
            action.invoke()
            main.post { listener?.onShelfChanged() }
        }
    }

    /** Saves a novel once its cover and newest chapter are known. */
    fun save(title: String, author: String, url: String, iconUrl: String, newestChapter: String) {
        run { NovelSaveAction(title, author, url).invoke(iconUrl, newestChapter) }
    }

    fun updateChapter(title: String?, newestChapter: String) {
        run(NovelChapterUpdateAction(title, newestChapter))
    }

    fun updateTitle(key: String?, title: String, cover: String) {
        run(NovelTitleUpdateAction(key, title, cover))
    }

    /** Reads the newest chapter's page title at url and stores it as the novel's newest chapter. */
    fun fetchNewestChapter(title: String?, url: String) {
        ensureDb()
        executor.execute {
            val chapter = try {
                val conn = URL(url).openConnection() as HttpURLConnection
                val page = conn.inputStream.bufferedReader().use { it.readText() }
                Regex("<title>(.*?)</title>", RegexOption.IGNORE_CASE).find(page)?.groupValues?.get(1)
            } catch (e: Exception) {
                null
            }
            if (chapter != null) {
                NovelChapterUpdateAction(title, chapter).invoke()
                main.post { listener?.onShelfChanged() }
            }
        }
    }

    /** Shows the signed-in user's info on the shelf (hidden when there is no user, or when hide is true). */
    fun updateUserCenter(userInfo: UserInfo?, hide: Boolean) {
        main.post { UserCenterAction(userInfo != null && !hide, userInfo).invoke() }
    }

    fun showUserInfo(userInfo: UserInfo?) {
        listener?.onUserInfo(userInfo)
    }

    fun hideUserInfo() {
        listener?.onUserInfo(null)
    }

    companion object {
        @JvmStatic
        val instance: NovelManager by lazy { NovelManager() }
    }
}
