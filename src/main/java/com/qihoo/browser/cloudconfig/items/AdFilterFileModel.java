/*
 * Downloads the rules service's list on a new thread, decodes it as UTF-8 JSON and turns each
 * array entry into a model. It then hands either the list or the error text to the callback's
 * deliver. The UpdateManager used here is the one in the updater package, not the component
 * updater in v5update.
 */
package com.qihoo.browser.cloudconfig.items;

import com.qihoo.browser.updater.UpdateManager;
import com.qihoo.net.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One ad-filter rule file the rules service offers: its name, address and size. */
public class AdFilterFileModel {
    public String name;
    public String url;
    public long size;

    /** Fetches the offered rule files from the rules service (the "service_url" setting). */
    public static void loadList(ResultCallback<List<AdFilterFileModel>> callback) {
        String url = UpdateManager.serviceUrl() + "/adfilter/list";
        new Thread(() -> {
            try {
                JSONArray array = new JSONArray(new String(UpdateManager.get(url), "UTF-8"));
                List<AdFilterFileModel> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    AdFilterFileModel model = new AdFilterFileModel();
                    // name and url are required, so an entry missing either one throws and the
                    // whole list fails. size is optional and reads 0 when absent.
                    model.name = item.getString("name");
                    model.url = item.getString("url");
                    model.size = item.optLong("size");
                    list.add(model);
                }
                callback.deliver(url, list, null);
            } catch (Exception e) {
                callback.deliver(url, null, String.valueOf(e));
            }
        }).start();
    }
}
