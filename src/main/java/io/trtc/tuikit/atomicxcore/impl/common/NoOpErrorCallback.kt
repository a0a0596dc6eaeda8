/*
 * An error callback that ignores both arguments; ActionCallbackAdapter uses it by default.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine

object NoOpErrorCallback : (TUICommonDefine.Error, String) -> Unit {
    override fun invoke(p1: TUICommonDefine.Error, p2: String) {
    }
}
