/*
 * Collects the logged-in user's profile flow for as long as the caller's coroutine runs, handing
 * each value to a SelfProfileCollector.
 */
package io.trtc.tuikit.atomicxcore.impl.call

import io.trtc.tuikit.atomicxcore.api.login.LoginStore

internal class SelfInfoSyncLambda(private val store: CallStoreImpl) {
    suspend fun sync() {
        LoginStore.shared.loginState.loginUserInfo.collect(SelfProfileCollector(store))
    }
}
