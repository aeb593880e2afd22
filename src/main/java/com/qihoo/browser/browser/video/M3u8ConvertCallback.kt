/*
 * Handles the share-playlist dialog: any button other than OK does nothing. OK starts the
 * conversion from the download's local playlist and hidden segment folder, then logs the event
 * with the caller's map, which is left holding action=convert.
 */
package com.qihoo.browser.browser.video

import android.content.DialogInterface
import com.qihoo.browser.browser.download.ui.DownloadInfo
import com.qihoo.browser.browser.ffmpeg.FFmpegConverter
import com.qihoo.browser.dialog.SlideBaseDialog
import com.qihoo.browser.dotting.DottingUtil

/** The share-playlist dialog's answer: OK converts the playlist to one video file (which then shows in the list). */
class M3u8ConvertCallback(private val info: DownloadInfo, private val map: HashMap<String, String>) :
    SlideBaseDialog.DialogClickListener {
    override fun onClick(dialog: SlideBaseDialog, which: Int) {
        if (which != DialogInterface.BUTTON_POSITIVE) return
        FFmpegConverter.convert(info.localUri, info.m3u8HideFolder)
        map["action"] = "convert"
        DottingUtil.onEvent("Download_m3u8_transform", map)
    }
}
