/*
 * A parsed reminder; fromJson reads every field with opt calls, so only text that is not a JSON
 * object throws, and absent keys leave defaults instead of failing.
 */
package com.qihoo.browser.pullalive;

import org.json.JSONException;
import org.json.JSONObject;

/** One reminder: its card type, texts, page and image addresses, and how long the card stays (ms, 0 = no limit). */
public class PullModel {
    public String type;
    public String title;
    private String author, source, time, content, url, image;
    private long dismissDelay;

    /** A reminder as the push message carries it. */
    public static PullModel fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        PullModel m = new PullModel();
        // type and title stay public fields; the others are read through getters.
        m.type = o.optString("type");
        m.title = o.optString("title");
        m.author = o.optString("author");
        m.source = o.optString("source");
        m.time = o.optString("time");
        m.content = o.optString("content");
        m.url = o.optString("url");
        m.image = o.optString("image");
        // A missing or non-numeric key reads 0.
        m.dismissDelay = o.optLong("dismiss_delay");
        return m;
    }

    public String getAuthor() { return author; }
    public String getSource() { return source; }
    public String getTime() { return time; }
    public String getContent() { return content; }
    public String getUrl() { return url; }
    public String getImage() { return image; }
    public long getDismissDelay() { return dismissDelay; }
}
