// Stand-in for the vendor's data library (com.qihoo.dao): a video the user played, as its video store keeps it.
package com.qihoo.dao.gen;

public class VideoModel {
    public Long id;
    public String url;
    public String sourceUrl;
    public String title;
    public byte[] thumbnail;
    public long time;
    public long duration;
    /** Not stored: the list's selection. */
    public boolean checked;

}
