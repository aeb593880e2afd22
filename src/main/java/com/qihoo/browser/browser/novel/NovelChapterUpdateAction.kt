/*
 * Records a novel's newest chapter: called with no arguments, it finds one stored record by title
 * and updates that record.
 */
package com.qihoo.browser.browser.novel

import com.qihoo.db.entity.NovelRecordDao
import com.qihoo.db.manager.DbManager

internal class NovelChapterUpdateAction(private val key: String?,
                                        private val newestChapter: String):()->Unit{
    override fun invoke() {
        // A null key throws here. If no title matches, nothing changes.
        val records = DbManager.getInstance().getNovelDao().queryBuilder().where(NovelRecordDao.Properties.Title.eq(key!!)).limit(1).list()
        if (records.isNotEmpty()) {
            records[0].setNewestChapter(newestChapter)
            DbManager.getInstance().getNovelDao().update(records[0])
        }
    }
}
