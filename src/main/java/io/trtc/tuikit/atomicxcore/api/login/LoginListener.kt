/*
 * Callback base whose methods do nothing unless a subclass overrides them.
 */
package io.trtc.tuikit.atomicxcore.api.login

abstract class LoginListener {
    /// 被踢下线
    open fun onKickedOffline() {
    }

    /// 登录过期
    open fun onLoginExpired() {
    }
}
