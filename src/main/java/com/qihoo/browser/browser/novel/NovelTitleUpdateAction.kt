/*
 * Renames a stored novel and replaces its cover: called with no arguments, it finds the first
 * record whose title equals key and overwrites its title and icon URL.
 */
package com.qihoo.browser.browser.novel

import com.qihoo.db.entity.NovelRecordDao
import com.qihoo.db.manager.DbManager

internal class NovelTitleUpdateAction(private val key: String?,
                                      private val title: String, private val cover: String):()->Unit{
    override fun invoke() {
        // A null key throws before the query runs. If nothing matches, nothing changes.
        val records = DbManager.getInstance().getNovelDao().queryBuilder().where(NovelRecordDao.Properties.Title.eq(key!!))
            .limit(1).list()
        if (records.isNotEmpty()) {
            records[0].setTitle(title)
            records[0].setIconUrl(cover)
            DbManager.getInstance().getNovelDao().update(records[0])
        }
    }
}
