// Stands in for the vendor's account (sign-in) service, which can't be had here. It keeps local
// accounts (name, password, profile) in the app's preferences, signs one in and out with fresh
// tokens, and answers the profile calls from what it keeps, refusing with the codes the app handles.
package com.qihoo.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

public final class LocalAccountService {
    public static final int OK = 0;
    public static final int FAILED = 1;
    public static final int WRONG_PASSWORD = 5009;
    public static final int NOT_SIGNED_IN = 5010;
    public static final int NICK_EMPTY = 205;
    public static final int NICK_DIGITS = 262;
    public static final int NICK_360 = 263;
    public static final int NICK_TAKEN = 226;
    public static final int NICK_LENGTH = 5020;

    private final SharedPreferences prefs;

    private LocalAccountService(Context context) {
        prefs = context.getSharedPreferences("account_service", Context.MODE_PRIVATE);
    }

    public static LocalAccountService get(Context context) {
        return new LocalAccountService(context);
    }

    private JSONObject read(String key) {
        try {
            return new JSONObject(prefs.getString(key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private void write(String key, JSONObject value) {
        prefs.edit().putString(key, value.toString()).apply();
    }

    /** Signs the account in; a name not yet kept becomes a new account with this password. */
    public int signIn(String name, String password) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) return FAILED;
        JSONObject accounts = read("accounts");
        JSONObject account = accounts.optJSONObject(name);
        try {
            if (account == null) {
                account = new JSONObject().put("pwd", password).put("uid", String.valueOf(10000 + accounts.length()))
                        .put("nickname", "").put("sex", 0).put("birthday", "").put("phone", "").put("avatar", "");
                accounts.put(name, account);
                write("accounts", accounts);
            } else if (!password.equals(account.optString("pwd"))) {
                return WRONG_PASSWORD;
            }
            write("session", new JSONObject().put("name", name).put("uid", account.getString("uid")));
        } catch (JSONException e) {
            return FAILED;
        }
        refresh();
        return OK;
    }

    public void signOut() {
        prefs.edit().remove("session").apply();
    }

    /** name, uid, q or t of the signed-in account; "" when nobody is signed in. */
    public String session(String key) {
        return read("session").optString(key, "");
    }

    /** New tokens for the signed-in account. */
    public void refresh() {
        JSONObject session = read("session");
        if (session.length() == 0) return;
        try {
            session.put("q", UUID.randomUUID().toString()).put("t", UUID.randomUUID().toString());
        } catch (JSONException ignored) {
        }
        write("session", session);
    }

    private boolean allowed(String uid, String secret) {
        JSONObject session = read("session");
        return session.length() > 0 && TextUtils.equals(uid, session.optString("uid"))
                && TextUtils.equals(secret, session.optString("t"));
    }

    /** The signed-in account's profile (nickname, sex, birthday, phone, avatar); null if signed out. */
    public JSONObject profile() {
        JSONObject account = read("accounts").optJSONObject(session("name"));
        if (account == null) return null;
        account.remove("pwd");
        return account;
    }

    public int setProfile(String uid, String secret, String key, Object value) {
        if (!allowed(uid, secret)) return NOT_SIGNED_IN;
        JSONObject accounts = read("accounts");
        try {
            accounts.getJSONObject(session("name")).put(key, value);
        } catch (JSONException e) {
            return FAILED;
        }
        write("accounts", accounts);
        return OK;
    }

    public int setNickname(String uid, String secret, String nickname) {
        if (TextUtils.isEmpty(nickname)) return NICK_EMPTY;
        if (nickname.length() < 2 || nickname.length() > 14) return NICK_LENGTH;
        if (nickname.contains("360")) return NICK_360;
        if (nickname.matches("[0-9]*")) return NICK_DIGITS;
        JSONObject accounts = read("accounts");
        for (Iterator<String> it = accounts.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONObject other = accounts.optJSONObject(name);
            if (!name.equals(session("name")) && other != null && nickname.equals(other.optString("nickname"))) {
                return NICK_TAKEN;
            }
        }
        return setProfile(uid, secret, "nickname", nickname);
    }

    /** Removes the signed-in account and signs it out. */
    public int cancel(String uid, String secret) {
        if (!allowed(uid, secret)) return NOT_SIGNED_IN;
        JSONObject accounts = read("accounts");
        accounts.remove(session("name"));
        write("accounts", accounts);
        signOut();
        return OK;
    }
}
