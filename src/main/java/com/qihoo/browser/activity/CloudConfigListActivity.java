/*
 * Lists cloud config key names and shows the config text fetched for a tapped key in a dialog.
 * `onCreate` builds the list and then calls `loadConfigKeys`, which gathers the names off the UI
 * thread and appends them to `configKeys` on the UI thread. A tap on a row makes `TextHolder`
 * derive a request key and call `fetchConfig`, which loads the response as a string. On success it
 * pretty-prints JSON and posts `showConfigDialog`; on failure it shows a toast.
 */
package com.qihoo.browser.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.doria.busy.BusyTaskHelper;
import com.qihoo.browser.browser.locationbar.ListDividerDecoration;
import com.qihoo.browser.cloudconfig.items.IndexVersion;
import com.qihoo.browser.dialog.CustomDialog;
import com.qihoo.browser.dialog.SlideBaseDialog;
import com.qihoo.common.util.DisplayUtils;
import com.qihoo.net.ImageLoader;
import com.qihoo.net.StringCallback;
import com.qihoo.net.request.ImageRequestBuilder;
import com.truefruit.browser.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudConfigListActivity extends ActivityBase {
    private RecyclerView recyclerView;
    /**
     * Backing list for the adapter, which reads its size and entries directly. It is only changed
     * on the UI thread in `loadConfigKeys`, and only by appending.
     */
    private List<String> configKeys = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw);
        initViews();
    }

    private void initViews() {
        TextView titleView = findViewById(com.bun.miitmdid.R.id.title);
        TextView cancelView = findViewById(R.id.gl);
        titleView.setText(R.string.aap);

        recyclerView = findViewById(R.id.pq);
        ListDividerDecoration decoration = new ListDividerDecoration(this, RecyclerView.VERTICAL);
        decoration.setDividerResource(R.drawable.gy);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Every row is a plain `TextView` styled by the `TextHolder` constructor, so `viewType` is
        // ignored.
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createTextHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindTextHolder((TextHolder) holder, position);
            }

            TextHolder createTextHolder(ViewGroup parent, int viewType) {
                return new TextHolder(new TextView(CloudConfigListActivity.this));
            }

            void bindTextHolder(TextHolder holder, int position) {
                holder.bindText(configKeys.get(position));
            }

            @Override
            public int getItemCount() {
                return configKeys.size();
            }
        });

        // Runs after the adapter is attached, so the later `notifyDataSetChanged` reaches it.
        loadConfigKeys();
    }

    private void loadConfigKeys() {
        BusyTaskHelper.Companion.executeAsync(new Runnable() {
            @Override
            public void run() {
                // Built on a worker thread: "index_version" comes first, then the comma-split
                // names, e.g. "a,b" gives [index_version, a, b]. Consecutive commas give empty
                // entries, and the click handler ignores those rows.
                final List<String> newData = new ArrayList<>();
                newData.add("index_version");
                newData.addAll(Arrays.asList(IndexVersion.getConfigNames().split(",")));

                // The shared list is changed and the adapter notified on the UI thread, as
                // `RecyclerView` requires. Because `addAll` appends, each call adds the names
                // again; `initViews` calls this once.
                BusyTaskHelper.Companion.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        configKeys.addAll(newData);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * `key` is the name shown in the dialog title or toast; `realKey` is the key sent with the
     * request.
     */
    private void fetchConfig(final String key, final String realKey) {
        StringCallback callback = new StringCallback() {
            @Override
            public void onSuccess(Object opt, Object data) {
                formatResponse((String) opt, (String) data);
            }

            @Override
            public void onFailed(Object opt, String errMsg) {
                showNoDataToast((String) opt, errMsg);
            }

            // The `tag` argument is not used; the dialog title comes from the captured `key`.
            public void formatResponse(String tag, String response) {
                try {
                    // Only text starting with "{" or "[" is reformatted, with a 4-space indent. A
                    // parse error is swallowed, so malformed JSON and non-JSON text are shown
                    // unchanged.
                    if (response.startsWith("{")) {
                        response = new JSONObject(response).toString(4);
                    } else if (response.startsWith("[")) {
                        response = new JSONArray(response).toString(4);
                    }
                } catch (Exception ignored) {
                }
                final String newResponse = response;
                // The dialog is posted to the UI thread so it can be shown from whatever thread
                // the callback runs on.
                BusyTaskHelper.Companion.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showConfigDialog(key, newResponse);
                    }
                });
            }

            void showNoDataToast(String opt, String error) {
                // The toast uses the captured `key`; `opt` and `error` are ignored.
                Toast.makeText(CloudConfigListActivity.this, key + " no config data!!", Toast.LENGTH_SHORT).show();
            }
        };

        // The request is built to return its body as a string and to run asynchronously, reporting
        // to `callback`.
        ImageLoader.load(new ImageRequestBuilder().apiUrl(IndexVersion.getConfigUrl())
                .requestKey(realKey).callback(callback).asString().async().build());
    }

    /**
     * The dialog has only the positive button, closes on an outside touch, and has selectable
     * message text so the config can be copied.
     */
    private void showConfigDialog(String key, String response) {
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setCanceledOnTouchOutside(true);
        customDialog.setNegativeBtVisible(false);
        customDialog.setTitle(key);
        customDialog.setMessage(response);
        customDialog.setMessageSelectable(true);
        customDialog.setPositiveButton(R.string.a3y, new SlideBaseDialog.OnDialogButtonClickListener() {
            @Override
            public void onClick(SlideBaseDialog customDialog, int which) {
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    static class TextHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        public TextHolder(@NonNull TextView itemView) {
            super(itemView);
            textView = itemView;
            // `dp2px` already returns pixels, so the size is set in `COMPLEX_UNIT_PX` to avoid
            // scaling it twice.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dp2px(textView.getContext(), 8));
            textView.setTextColor(0xFF000000);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, DisplayUtils.dp2px(textView.getContext(), 8), 0,
                    DisplayUtils.dp2px(textView.getContext(), 8));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the text currently bound, so a recycled holder always acts on its
                    // present row.
                    String configKey = (String) textView.getText();
                    if (!TextUtils.isEmpty(configKey)) {
                        // For example, "index_version" maps to "qihoo_cloud_index_version" and
                        // "foo" maps to "qihoo_cloud_config_data_foo". The cast works because the
                        // row's `TextView` is created with this activity as its context.
                        String realKey = "index_version".equals(configKey) ? "qihoo_cloud_index_version"
                                : "qihoo_cloud_config_data_" + configKey;
                        ((CloudConfigListActivity)textView.getContext()).fetchConfig(configKey, realKey);
                    }
                }
            });
        }

        public void bindText(String text) {
            textView.setText(text);
        }
    }
}
