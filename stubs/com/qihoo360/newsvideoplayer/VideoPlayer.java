// Stand-in for the vendor's video player SDK (com.qihoo360.newsvideoplayer), which no registry serves: "plays" a video
// (shows nothing) and, as the SDK does, keeps it in the app's video store (com.qihoo.dao), newest play last.
package com.qihoo360.newsvideoplayer;

import com.qihoo.dao.DaoCenter;
import com.qihoo.dao.gen.VideoModel;

public class VideoPlayer {
    public static void play(String url, String sourceUrl, String title, long durationMs, byte[] thumbnail) {
        VideoModel video = new VideoModel();
        video.url = url;
        video.sourceUrl = sourceUrl;
        video.title = title;
        video.duration = durationMs;
        video.thumbnail = thumbnail;
        video.time = System.currentTimeMillis();
        DaoCenter.getInstance().getVideoDao().insertOrReplace(video);
    }
}
