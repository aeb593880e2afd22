package com.qihoo.browser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.browser.browser.torrent.TorrentParseDialog;

/** Hosts the torrent parse dialog for a torrent file or link; closes with it. */
public class TorrentParseActivity extends Activity {
    public static final Launcher launcher = new Launcher();

    public static class Launcher {
        public void launch(Context context, String uri, String source, String sourceDetail, int type, String refer,
                           String torrentRefer) {
            Intent intent = new Intent(context, TorrentParseActivity.class).putExtra("uri", uri)
                    .putExtra("source", source).putExtra("source_detail", sourceDetail).putExtra("type", type)
                    .putExtra("refer", refer).putExtra("torrent_refer", torrentRefer);
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        TorrentParseDialog dialog = new TorrentParseDialog(this, intent.getIntExtra("type", 1),
                String.valueOf(intent.getStringExtra("torrent_refer")), String.valueOf(intent.getStringExtra("refer")));
        dialog.setOnDismissListener((android.content.DialogInterface.OnDismissListener) d -> finish());
        dialog.startParse(intent.getStringExtra("uri"), false);
    }
}
