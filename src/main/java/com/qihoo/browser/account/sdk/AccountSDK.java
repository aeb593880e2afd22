package com.qihoo.browser.account.sdk;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.account.LocalAccountService;
import com.qihoo.browser.AppContext;
import com.qihoo.browser.account.api.listener.ILoginChangeListener;
import com.qihoo.browser.account.api.listener.ILoginListener;
import com.qihoo.browser.account.api.listener.ILogoutListener;
import com.qihoo.browser.account.api.listener.IQucUserInfoListener;
import com.qihoo.browser.account.api.listener.IQucWebPageListener;
import com.qihoo.browser.account.api.model.AccountInfo;
import com.qihoo.browser.account.api.model.LoginResult;
import com.qihoo.browser.account.api.model.LogoutResult;
import com.qihoo.browser.account.api.model.QucRespResult;
import com.qihoo.browser.account.api.model.RefreshResult;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The app's door to the account service: sign in and out, profile calls, account web pages. Answers come on the main thread. */
public class AccountSDK {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<ILoginChangeListener> loginChangeListeners = new ArrayList<>();

    private static LocalAccountService service() {
        return LocalAccountService.get(AppContext.getContext());
    }

    /** The signed-in account, or null. */
    public static AccountInfo getAccountInfo() {
        LocalAccountService service = service();
        if (service.session("name").isEmpty()) return null;
        AccountInfo info = new AccountInfo();
        info.mUserName = service.session("name");
        info.mQid = service.session("uid");
        info.mQ = service.session("q");
        info.mT = service.session("t");
        JSONObject profile = service.profile();
        if (profile != null) {
            info.mNickname = profile.optString("nickname");
            info.mSecPhoneNumber = profile.optString("phone");
        }
        return info;
    }

    /** The image file kept as the signed-in account's avatar; "" when none. */
    public static String getAvatar() {
        JSONObject profile = service().profile();
        return profile == null ? "" : profile.optString("avatar");
    }

    public static void login(String name, String password, final ILoginListener listener) {
        int code = service().signIn(name, password);
        final LoginResult result = new LoginResult(code, code == 0 ? getAccountInfo() : null);
        MAIN.post(() -> {
            listener.onResult(result);
            if (result.code == 0) {
                for (ILoginChangeListener l : new ArrayList<>(loginChangeListeners)) l.onLogin(result);
            }
        });
    }

    public static void logout(final ILogoutListener listener) {
        service().signOut();
        final LogoutResult result = new LogoutResult(0);
        MAIN.post(() -> {
            if (listener != null) listener.onResult(result);
            for (ILoginChangeListener l : new ArrayList<>(loginChangeListeners)) l.onLogout(result);
        });
    }

    /** Issues new tokens for the signed-in account and tells the login-change listeners. */
    public static void refreshToken() {
        service().refresh();
        final RefreshResult result = new RefreshResult(0, getAccountInfo());
        if (result.info == null) return;
        MAIN.post(() -> {
            for (ILoginChangeListener l : new ArrayList<>(loginChangeListeners)) l.onRefresh(result);
        });
    }

    public static void registerLoginChangeListener(ILoginChangeListener listener) {
        if (!loginChangeListeners.contains(listener)) loginChangeListeners.add(listener);
    }

    public static void unRegisterLoginChangeListener(ILoginChangeListener listener) {
        loginChangeListeners.remove(listener);
    }

    private static void answer(final IQucUserInfoListener listener, int code, String resp) {
        final QucRespResult result = new QucRespResult(code, resp);
        MAIN.post(() -> listener.onResult(result));
    }

    /** The profile fields the service keeps (sex, birthday...), as JSON. */
    public static void getUserCustomInfo(String token, String userId, String secret, IQucUserInfoListener listener) {
        LocalAccountService service = service();
        JSONObject profile = service.profile();
        boolean allowed = profile != null && token != null && token.equals(service.session("q"))
                && userId != null && userId.equals(service.session("uid"));
        answer(listener, allowed ? 0 : LocalAccountService.NOT_SIGNED_IN, allowed ? profile.toString() : null);
    }

    public static void modifyUserCustomInfo(String userId, String secret, String key, Object value, IQucUserInfoListener listener) {
        answer(listener, service().setProfile(userId, secret, key, value), null);
    }

    public static void modifyNickname(String userId, String secret, String nickname, IQucUserInfoListener listener) {
        answer(listener, service().setNickname(userId, secret, nickname), null);
    }

    public static void modifyAvatar(String userId, String secret, String cookieName, String path, String type, IQucUserInfoListener listener) {
        answer(listener, service().setProfile(userId, secret, "avatar", path), null);
    }

    /** Removes the signed-in account from the service. */
    public static void cancelAccount(String userId, String secret, IQucUserInfoListener listener) {
        answer(listener, service().cancel(userId, secret), null);
    }

    /** Opens an account web page (password, phone) in the app's single-page screen. */
    public static void startWebPage(String title, String url, String token, String userId, String secret, int requestCode, IQucWebPageListener listener) {
        Intent intent = new Intent().setClassName(AppContext.getContext(), "com.qihoo.browser.activity.SingleTabActivity");
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
    }
}
