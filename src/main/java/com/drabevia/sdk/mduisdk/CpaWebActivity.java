/*
 * Shows an H5 task page titled with the taskTime seconds and taskReward. A missing taskTime shows
 * 0 and a missing reward shows null.
 */
package com.drabevia.sdk.mduisdk;

import android.os.Bundle;

/** Detail page of an H5 paid task: its page, with the time to spend and the reward. */
public class CpaWebActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int time = getIntent().getIntExtra("taskTime", 0);
        String reward = getIntent().getStringExtra("taskReward");
        pageView("浏览 " + time + " 秒可得 " + reward, null, getIntent().getStringExtra(Constants.EXTRA_URL));
    }
}
