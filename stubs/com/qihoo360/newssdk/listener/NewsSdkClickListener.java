// Stand-in for the news SDK (com.qihoo360.newssdk), which no registry serves: the click that opens its
// plugin list. This stand-in has no plugins; it says so.
package com.qihoo360.newssdk.listener;

import android.view.View;
import android.widget.Toast;

public class NewsSdkClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        Toast.makeText(v.getContext(), "暂无插件", Toast.LENGTH_SHORT).show();
    }
}
