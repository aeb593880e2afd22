/*
 * Called with no arguments, asks NovelManager to show userInfo when loggedIn is true, and to hide
 * user info otherwise.
 */
package com.qihoo.browser.browser.novel

import com.qihoo.browser.browser.usercenter.UserInfo

internal class UserCenterAction(
    private val loggedIn: Boolean,
    private val userInfo: UserInfo?
) : () -> Unit {
    override fun invoke() {
        if (loggedIn) {
            NovelManager.instance.showUserInfo(userInfo)
        } else {
            NovelManager.instance.hideUserInfo()
        }
    }
}
