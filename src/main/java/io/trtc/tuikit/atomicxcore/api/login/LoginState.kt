/*
 * Bundles observable login status and the current user profile, which may be null.
 */
package io.trtc.tuikit.atomicxcore.api.login

import kotlinx.coroutines.flow.StateFlow

data class LoginState (
    val loginStatus: StateFlow<LoginStatus>,
    val loginUserInfo: StateFlow<UserProfile?>
)
