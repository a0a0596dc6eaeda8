package io.trtc.tuikit.atomicxcore.impl.ai

import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger

/**
 * Only level and text reach the logger; message and name are ignored.
 */
internal object LogHelper {
    // Writes text to the logger at the given level
    fun log(logger: TuikitLogger, message: String, name: String, level: Int, text: String) {
        logger.sendLog(level, text)
    }
}
