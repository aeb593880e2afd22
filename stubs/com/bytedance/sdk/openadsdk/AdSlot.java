// Stand-in for the CSJ (bytedance) ad SDK's ad slot (com.bytedance.sdk.openadsdk).
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    final String codeId;
    final int count;

    AdSlot(String codeId, int count) {
        this.codeId = codeId;
        this.count = count;
    }

    public static class Builder {
        private String codeId;
        private int count = 1;

        public Builder setCodeId(String id) {
            codeId = id;
            return this;
        }

        public Builder setAdCount(int n) {
            count = n;
            return this;
        }

        /**
         * Both sizes are ignored here; the real SDK's AdSlot keeps them.
         */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(codeId, count);
        }
    }
}
