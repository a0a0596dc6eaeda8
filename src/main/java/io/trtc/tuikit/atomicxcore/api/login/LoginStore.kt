/*
 * Declares the login API: listener registration, login, logout, profile updates and observable
 * state, reached through one shared instance.
 */
package io.trtc.tuikit.atomicxcore.api.login

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.login.LoginStoreImpl

abstract class LoginStore {
    /**
     * Defaults to 0; login takes its own sdkAppID parameter separately.
     */
    var sdkAppID: Int = 0

    /// 登录状态
    abstract val loginState: LoginState

    /// 添加登录监听器
    abstract fun addLoginListener(listener: LoginListener)

    /// 移除登录监听器
    abstract fun removeLoginListener(listener: LoginListener)

    /// 登录
    abstract fun login(context: Context, sdkAppID: Int, userID: String, userSig: String,
                       completion: CompletionHandler? = null)

    /// 登出
    abstract fun logout(completion: CompletionHandler? = null)

    /// 设置用户信息
    abstract fun setSelfInfo(userProfile: UserProfile, completion: CompletionHandler? = null)

    companion object {
        @JvmField
        val shared: LoginStore = LoginStoreImpl()
    }
}
