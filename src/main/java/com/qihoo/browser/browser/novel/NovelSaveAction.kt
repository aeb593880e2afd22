/*
 * Builds a new novel record from the constructor fields plus the cover URL and newest chapter
 * passed at call time, then inserts it with a sort index after the current count. If the insert
 * returns a positive id, it refreshes the user center with the current user info.
 */
package com.qihoo.browser.browser.novel

import com.qihoo.browser.browser.usercenter.UserCenterManager
import com.qihoo.db.entity.NovelRecord
import com.qihoo.db.manager.DbManager

internal class NovelSaveAction(
    private val title: String,
    private val author: String,
    private val url: String
) : (String, String) -> Unit {
    override fun invoke(iconUrl: String, newestChapter: String) {
        val count = NovelManager.instance.getCount()
        val novel = NovelRecord()
        novel.setTitle(title)
        novel.setAuthor(author)
        novel.setNewestChapter(newestChapter)
        novel.setUrl(url)
        novel.setIconUrl(iconUrl)
        // If getCount returns 3, the new record gets sort index 4.
        novel.setSortIndex(count + 1)
        novel.setUpdateTime(System.currentTimeMillis())
        val id = DbManager.getInstance().getNovelDao().insert(novel)
        if (id > 0) {
            NovelManager.instance.updateUserCenter(UserCenterManager.getUserInfo(), false)
        }
    }
}
