package com.qihoo.browser.browser.usercenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.doria.busy.BusyTask;
import com.qihoo.browser.AppContext;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in account and the cloud sync's listeners. Reached as UserCenterManager.session, .Companion, .instance
 * or statically: the same state.
 */
public class UserCenterManager {
    public static final UserCenterManager session = new UserCenterManager();
    public static final UserCenterManager Companion = session;
    public static final UserCenterManager instance = session;

    /** Sync events: started, ended (result code), done (data changed), failed. */
    public interface Listener {
        void onSyncEvent(int event, boolean dataChanged);
        void onSyncEnd(int resultCode);
        void onSyncDone(boolean dataChanged);
        void onSyncFailed(int event);
    }

    /** The same events under the names the news favorites screen uses. */
    public interface LoginStateListener {
        void onCloudStatusChanged(int oldState, boolean isSyncOn);
        void onCloudTaskChanged(int taskType);
        void onLoginStateChanged(boolean isLoggedIn);
        void onCloudTaskFailed(int taskType);
    }

    private static final List<Listener> listeners = new ArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("user_center", Context.MODE_PRIVATE);
    }

    /** Signs in to the local account of that name (made on first use); the cookies are derived from it. */
    public static UserInfo login(Context context, String accountName) {
        String id = hash("id:" + accountName).substring(0, 12);
        prefs().edit().putString("user_id", id).putString("account", accountName)
                .putString("q", id).putString("t", hash("t:" + id)).apply();
        return getUserInfo();
    }

    public static void logout(Context context) {
        prefs().edit().clear().apply();
    }

    public static boolean isLoggedIn() { return prefs().getString("user_id", null) != null; }

    public static boolean isLogin() { return isLoggedIn(); }

    /** 1 when signed in, else 0. */
    public static int getUserState() { return isLoggedIn() ? 1 : 0; }

    public static int getStatus() { return getUserState(); }

    public static int getLoginStatus() { return getUserState(); }

    /** 0 = local bookmarks, 1 = the signed-in user's cloud store. */
    public static int getSyncMode() { return getUserState(); }

    public static UserInfo getUserInfo() {
        SharedPreferences p = prefs();
        String id = p.getString("user_id", null);
        return id == null ? null : new UserInfo(id, p.getString("account", ""), p.getString("q", ""), p.getString("t", ""));
    }

    public static UserInfo getUser() { return getUserInfo(); }

    public static String getCookieQ() { return prefs().getString("q", ""); }

    public static String getCookieT() { return prefs().getString("t", ""); }

    /** Listeners are called on the main thread. */
    public static void addListener(Listener listener, Object executor, BusyTask.Dispatch dispatch) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public static void addLoginStateListener(final LoginStateListener l, Object executor, BusyTask.ThreadMode mode) {
        addListener(new Listener() {
            @Override public void onSyncEvent(int event, boolean dataChanged) { l.onCloudStatusChanged(event, dataChanged); }
            @Override public void onSyncEnd(int resultCode) { l.onCloudTaskChanged(resultCode); }
            @Override public void onSyncDone(boolean dataChanged) { l.onLoginStateChanged(isLoggedIn()); }
            @Override public void onSyncFailed(int event) { l.onCloudTaskFailed(event); }
        }, executor, null);
    }

    /** Called by the cloud store as a sync goes: 0 started, 1 done, 2 failed. */
    public static void notifySync(final int state, final boolean dataChanged) {
        final List<Listener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        mainHandler.post(() -> {
            for (Listener l : copy) {
                if (state == 0) {
                    l.onSyncEvent(0, false);
                } else if (state == 1) {
                    l.onSyncDone(dataChanged);
                    l.onSyncEnd(0);
                } else {
                    l.onSyncFailed(state);
                    l.onSyncEnd(state);
                }
            }
        });
    }

    private static String hash(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
