// Stand-in for the GDT/YLH ad SDK's reward video type (com.qq.e), named in the listener only.
package com.qq.e.ads.rewardvideo;

public class RewardVideoAD {
}
