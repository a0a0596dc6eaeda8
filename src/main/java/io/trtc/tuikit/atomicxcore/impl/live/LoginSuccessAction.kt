/*
 * Runs on a successful room engine login. It logs the success and stores the login parameters in
 * the manager's loginCallback field as a LoginParam.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import android.content.Context

/**
 * Login success logger
 *
 * Logs success and caches login parameters.
 */
internal class LoginSuccessAction(
    val store: AutoLoginManager,
    val sdkAppId: Int,
    val userId: String,
    val userSig: String,
    val context: Context?
) : () -> Unit {
    override fun invoke() {
        store.logger.info("Response: login room engine success")
        store.loginCallback = LoginParam(sdkAppId, userId, userSig, context)
    }
}
