package uts.sdk.modules.tuikitAtomicX.kotlin

import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger

/**
 * The module's native log: info and error lines go to the SDK log.
 */
object Logger {
    /**
     * One logger with this tag serves every call in the module.
     */
    private val logger = TuikitLogger("TUIKitAtomicX", "uts")

    fun i(msg: String) = logger.info(msg)

    fun e(msg: String) = logger.error(msg)
}
