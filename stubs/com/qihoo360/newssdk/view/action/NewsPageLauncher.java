// Stand-in for the news SDK (com.qihoo360.newssdk), which no registry serves: opens a news page. The SDK's own
// detail page is not had, so the page opens in the browser's tab with the SDK's extras.
package com.qihoo360.newssdk.view.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class NewsPageLauncher {
    public static void open(Context context, String url, Bundle extras) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setClassName(context, "com.qihoo.browser.BrowserActivity");
        if (extras != null) intent.putExtras(extras);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
