package com.qihoo.browser.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.browser.browser.favhis.share.FavoritesShareRecord;
import com.qihoo.browser.browser.favhis.share.ShareConstant;
import com.truefruit.browser.R;

import java.util.ArrayList;
import java.util.List;

/** All the sites of a shared folder: its title and description, then each site's title and address. */
public class FeiGeDetailActivity extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FavoritesShareRecord record = (FavoritesShareRecord) getIntent().getSerializableExtra(ShareConstant.INTENT_KEY_SHARE_RECORD);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(ShareConstant.INTENT_KEY_SHARE_TITLE));
        TextView description = new TextView(this);
        description.setText(getIntent().getStringExtra(ShareConstant.INTENT_KEY_SHARE_DESCRIPTION));
        List<String> rows = new ArrayList<>();
        if (record != null && record.list != null) {
            for (FavoritesShareRecord.Site site : record.list) rows.add(site.title + "\n" + site.url);
        }
        ListView sites = new ListView(this);
        sites.setId(R.id.share_sites);
        sites.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        root.addView(title);
        root.addView(description);
        root.addView(sites, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setContentView(root);
    }
}
