// Stand-in for the news SDK (com.qihoo360.newssdk), which no registry serves: where a news item was shown (scene,
// sub-scene, channel).
package com.qihoo360.newssdk.core.scene;

public class SceneCommData {
    public final int scene;
    public final int subscene;
    public final String channel;

    public SceneCommData(int scene, int subscene, String channel) {
        this.scene = scene;
        this.subscene = subscene;
        this.channel = channel;
    }

    @Override
    public String toString() {
        return scene + "/" + subscene + "/" + channel;
    }
}
