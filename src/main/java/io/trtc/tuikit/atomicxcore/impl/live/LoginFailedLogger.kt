package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine

/**
 * Login failed logger
 *
 * Logs failure but does not retry.
 */
internal class LoginFailedLogger(val store: AutoLoginManager) : (TUICommonDefine.Error, String) -> Unit {
    /**
     * Only logs; the cached login parameters are not touched on failure.
     */
    override fun invoke(code: TUICommonDefine.Error, msg: String) {
        store.logger.error("Response: login room engine failed code=$code, msg=$msg")
    }
}
