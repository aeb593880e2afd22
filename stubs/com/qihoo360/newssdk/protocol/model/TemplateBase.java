// Stand-in for the news SDK (com.qihoo360.newssdk), which no registry serves: a news item's template, the JSON the
// SDK hands over when an item is saved; its "scene" object says where the item was shown.
package com.qihoo360.newssdk.protocol.model;

import com.qihoo360.newssdk.core.scene.SceneCommData;

import org.json.JSONObject;

public class TemplateBase {
    private final JSONObject json;

    private TemplateBase(JSONObject json) {
        this.json = json;
    }

    /** null when the text is not a template. */
    public static TemplateBase createFromJsonString(String text) {
        try {
            return new TemplateBase(new JSONObject(text));
        } catch (Exception e) {
            return null;
        }
    }

    /** null when the template has no scene. */
    public SceneCommData getSceneCommData() {
        JSONObject scene = json.optJSONObject("scene");
        return scene == null ? null : new SceneCommData(scene.optInt("scene"), scene.optInt("subscene"), scene.optString("channel"));
    }
}
