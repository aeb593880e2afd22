// Stand-in for the GDT/YLH ad SDK's express reward video listener (com.qq.e).
package com.qq.e.ads.rewardvideo2;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public interface ExpressRewardVideoAdListener {
    void onLoad(RewardVideoAD ad);

    void onShow();

    void onExpose();

    void onReward(Map<String, Object> map);

    void onClick();

    void onVideoComplete();

    void onClose();

    void onShowFail(AdError error);

    void onVideoCached(RewardVideoAD ad);

    void onRenderSuccess(RewardVideoAD ad);

    void onRenderFail(RewardVideoAD ad);

    void onError(AdError error);
}
