// Stand-in for the vendor's sign-in SDK, which can't be had: accounts kept on the device (name and a salted
// password hash). Signing in to a name not seen before makes that account; a wrong password is refused.
package com.qihoo.accountsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;

public class LocalAccounts {
    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("local_accounts", Context.MODE_PRIVATE);
    }

    /** true when signed in (the account made if new); false for a wrong password or an empty name. */
    public static boolean signIn(Context context, String name, String password) {
        if (name == null || name.trim().isEmpty()) return false;
        String hash = hash(name + ":" + password);
        String kept = store(context).getString(name, null);
        if (kept == null) {
            store(context).edit().putString(name, hash).apply();
            return true;
        }
        return kept.equals(hash);
    }

    static String hash(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
