/*
 * Keeps the signed-in account as a UserInfo built from the account service's AccountInfo plus
 * profile fields cached in UserInfoStore, and loads it lazily on first request. onLogin and logout
 * replace it and synchronously tell every login-state listener and every sync listener. onSync
 * reports cloud sync progress to both lists on the main thread. One shared instance, reached
 * through the companion, serves all callers, and the companion's functions only forward to it.
 */
package com.qihoo.browser.browser.usercenter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.qihoo.browser.account.api.model.AccountInfo
import com.qihoo.browser.account.sdk.AccountSDK

/** Who is signed in, and the listeners told when that changes. */
class UserCenterManager private constructor() {

    /** Cloud sync events: started, ended (result code), done (data changed), failed; a sign-in or out ends with onSyncEnd(0). */
    interface Listener {
        fun onSyncEvent(event: Int, dataChanged: Boolean)
        fun onSyncEnd(resultCode: Int)
        fun onSyncDone(dataChanged: Boolean)
        fun onSyncFailed(event: Int)
    }

    /** Told when the account signs in or out (and of cloud sync changes). */
    interface LoginStateListener {
        fun onCloudStatusChanged(oldState: Int, isSyncOn: Boolean)
        fun onCloudTaskChanged(taskType: Int)
        fun onLoginStateChanged(isLoggedIn: Boolean)
        fun onCloudTaskFailed(taskType: Int)
    }

    private var user: UserInfo? = null
    /**
     * Set once the account service has been asked, or once a sign-in or sign-out has set user.
     * After logout the service is not asked again, and getUserInfo keeps returning null until
     * onLogin; every getter below then falls back to an empty string or false.
     */
    private var loaded = false
    private val loginStateListeners = ArrayList<LoginStateListener>()
    private val syncListeners = ArrayList<Listener>()
    private val main = Handler(Looper.getMainLooper())

    fun getUserInfo(): UserInfo? {
        if (!loaded) {
            loaded = true
            val info = AccountSDK.getAccountInfo()
            user = if (info == null) null else toUserInfo(info)
        }
        return user
    }

    fun getUser(): UserInfo? = getUserInfo()

    fun isLoggedIn(): Boolean = getUserInfo() != null

    /** 0 signed out, 1 signed in. */
    fun getLoginStatus(): Int = if (isLoggedIn()) 1 else 0

    fun getStatus(): Int = getLoginStatus()

    fun getAccountName(): String = getUserInfo()?.accountName ?: ""

    fun getNickname(): String = getUserInfo()?.nickname ?: ""

    fun setNickname(nickname: String?) {
        // Changes only the in-memory profile: nothing is sent to the account service or written to
        // the store, and with nobody signed in the call does nothing.
        getUserInfo()?.nickname = nickname
    }

    fun getAccessToken(): String = getUserInfo()?.qucToken ?: ""

    fun getUserId(): String = getUserInfo()?.userId ?: ""

    fun getSecret(): String = getUserInfo()?.secToken ?: ""

    /** The stand-in service blocks no account. */
    fun isBlocked(context: Context?): Boolean = false

    /** Signed out, a click that needs an account opens sign-in instead: true. */
    fun interceptClick(activity: Activity): Boolean {
        if (isLoggedIn()) return false
        LoginLauncher.getInstance().launch(activity, Bundle())
        return true
    }

    /** Called once the account service has signed the account in. */
    fun onLogin(info: AccountInfo) {
        user = toUserInfo(info)
        loaded = true
        notifyLoginState(true)
    }

    fun logout(context: Context?) {
        user = null
        loaded = true
        notifyLoginState(false)
    }

    fun addLoginStateListener(listener: LoginStateListener) {
        // A listener added twice is kept once, so it is told once per change.
        if (!loginStateListeners.contains(listener)) loginStateListeners.add(listener)
    }

    fun removeLoginStateListener(listener: LoginStateListener) {
        loginStateListeners.remove(listener)
    }

    /** Sync listeners hear from the main thread (the executor and dispatch the callers pass are not needed). */
    fun addListener(listener: Listener, executor: Any?, dispatch: Any?) {
        if (!syncListeners.contains(listener)) syncListeners.add(listener)
    }

    private fun notifyLoginState(loggedIn: Boolean) {
        // Listeners are walked over a copy, so one that removes itself while being told does not
        // disturb the loop. oldState is the status before the change: signing in passes 0 (signed
        // out before), signing out passes 1.
        for (l in ArrayList(loginStateListeners)) {
            l.onCloudStatusChanged(if (loggedIn) 0 else 1, loggedIn)
            l.onLoginStateChanged(loggedIn)
        }
        // Every sign-in or sign-out also reaches the sync listeners as a successful end,
        // onSyncEnd(0), on the caller's thread.
        for (l in ArrayList(syncListeners)) l.onSyncEnd(0)
    }

    /** From the cloud store as a sync goes: 0 started, 1 done, other failed. */
    fun onSync(state: Int, dataChanged: Boolean) {
        // Posting to the main looper makes listeners run on the main thread, whichever thread
        // reports the sync, and only after notifySync has returned.
        main.post {
            for (l in ArrayList(syncListeners)) {
                when (state) {
                    0 -> l.onSyncEvent(0, false)
                    // For example, state 1 with dataChanged true gives onSyncDone(true) then
                    // onSyncEnd(0), and state 3 gives onSyncFailed(3) then onSyncEnd(3).
                    1 -> { l.onSyncDone(dataChanged); l.onSyncEnd(0) }
                    else -> { l.onSyncFailed(state); l.onSyncEnd(state) }
                }
            }
            for (l in ArrayList(loginStateListeners)) {
                when (state) {
                    0 -> l.onCloudStatusChanged(0, true)
                    // A finished sync re-sends the current login state, which loads the account
                    // from the service if it was not loaded yet.
                    1 -> l.onLoginStateChanged(isLoggedIn())
                    else -> l.onCloudTaskFailed(state)
                }
            }
        }
    }

    private fun toUserInfo(info: AccountInfo): UserInfo {
        val store = UserInfoStore.getInstance()
        val name = info.mUserName
        val u = UserInfo()
        u.accountName = name
        u.userId = info.mQid
        u.qucToken = info.mQ
        u.secToken = info.mT
        // Nickname and phone prefer the service's values and fall back to the store. Sex and
        // birthday come from the store only, so for an account never saved here they read as 0 and
        // an empty string.
        u.nickname = info.mNickname ?: store.get(name, "nickname")
        u.phone = info.mSecPhoneNumber ?: store.get(name, "phone")
        u.sex = store.getSex(name)
        u.birthday = store.get(name, "birthday")
        return u
    }

    companion object {
        @JvmField
        val instance = UserCenterManager()

        @JvmField
        val session = instance

        fun isLoggedIn(): Boolean = instance.isLoggedIn()

        fun isLogin(): Boolean = instance.isLoggedIn()

        fun getUserState(): Int = instance.getLoginStatus()

        fun getUserInfo(): UserInfo? = instance.getUserInfo()

        /** 0: bookmarks kept locally (signed out); 1: the account's bookmarks. */
        fun getSyncMode(): Int = instance.getLoginStatus()

        fun getCookieQ(): String = instance.getAccessToken()

        fun getCookieT(): String = instance.getSecret()

        fun addLoginStateListener(listener: LoginStateListener) = instance.addLoginStateListener(listener)

        /**
         * The executor and mode are ignored; the listener hears of sign-in and sign-out on the
         * thread that caused them.
         */
        fun addLoginStateListener(listener: LoginStateListener, executor: Any?, mode: Any?) = instance.addLoginStateListener(listener)

        @JvmStatic
        fun notifySync(state: Int, dataChanged: Boolean) = instance.onSync(state, dataChanged)
    }
}
