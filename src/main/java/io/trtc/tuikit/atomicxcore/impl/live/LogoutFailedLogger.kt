/*
 * Logout failure handler that logs the engine's error code and message through the manager's
 * logger, with no retry or state change.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine

/**
 * Logout failed logger
 */
internal class LogoutFailedLogger(val store: AutoLoginManager) : (TUICommonDefine.Error, String) -> Unit {
    override fun invoke(code: TUICommonDefine.Error, msg: String) {
        store.logger.error("Response: logout room engine failed code=$code, msg=$msg")
    }
}
