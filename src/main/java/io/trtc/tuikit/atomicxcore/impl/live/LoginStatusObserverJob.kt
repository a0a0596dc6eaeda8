/*
 * Collects the login store's status flow into a LoginStatusCollector, so every emitted status
 * drives room engine login or logout; invoke stays suspended while collection runs.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.impl.login.LoginStoreImpl

internal class LoginStatusObserverJob(
    private val loginInfo: LoginStoreImpl,
    private val engineController: AutoLoginManager
) {
    suspend operator fun invoke() {
        loginInfo.loginState.loginStatus.collect(
            LoginStatusCollector(
                engineController,
                loginInfo
            )
        )
    }
}
