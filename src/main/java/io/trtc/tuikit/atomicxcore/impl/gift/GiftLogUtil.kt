/*
 * Writes one log line made of the prefix followed by the value at the given level; the tag is
 * ignored.
 */
package io.trtc.tuikit.atomicxcore.impl.gift

import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger

internal object GiftLogUtil {
    fun log(
        prefix: String,
        value: String?,
        logger: TuikitLogger,
        @Suppress("UNUSED_PARAMETER") tag: String,
        level: Int
    ) {
        logger.sendLog(level, "$prefix$value")
    }
}
