// Stand-in for the GDT/YLH ad SDK's server-side verification options (com.qq.e).
package com.qq.e.ads.rewardvideo;

public class ServerSideVerificationOptions {
    final String customData;
    final String userId;

    ServerSideVerificationOptions(String customData, String userId) {
        this.customData = customData;
        this.userId = userId;
    }

    public static class Builder {
        private String customData;
        private String userId;

        public Builder setCustomData(String data) {
            customData = data;
            return this;
        }

        public Builder setUserId(String id) {
            userId = id;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions(customData, userId);
        }
    }
}
