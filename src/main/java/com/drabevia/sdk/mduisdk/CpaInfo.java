/*
 * Pairs a task with its sign type. CpaManager.setCurrent fills in the application context, which
 * isActivated needs in order to ask the package manager whether the task's package is installed.
 */
package com.drabevia.sdk.mduisdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.drabevia.sdk.mduisdk.model.TaskData;

import org.json.JSONException;
import org.json.JSONObject;

/** The paid (install) task in progress; activated once its app is installed. */
public class CpaInfo {
    private final TaskData.TaskInfo task;
    private final int signType;
    /**
     * Package-private and set only by CpaManager.setCurrent; until then isActivated returns false.
     */
    Context context;

    /**
     * Holds no task, so isActivated is always false for this instance.
     */
    public CpaInfo() {
        this(null, 0);
    }

    public CpaInfo(TaskData.TaskInfo task, int signType) {
        this.task = task;
        this.signType = signType;
    }

    public boolean isActivated() {
        if (task == null || context == null) return false;
        try {
            context.getPackageManager().getPackageInfo(task.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The task as a JavaScript object literal. */
    public String getCallbackData() {
        // Fields id, package_name, activities and isSignType; a JSONException yields "{}".
        try {
            return new JSONObject().put("id", task.getId()).put("package_name", task.getPackageName())
                    .put("activities", task.getActivities()).put("isSignType", signType).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
