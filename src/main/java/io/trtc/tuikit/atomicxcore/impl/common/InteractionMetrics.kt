/*
 * Numeric codes for interaction metrics that DataReport reports.
 */
package io.trtc.tuikit.atomicxcore.impl.common

enum class InteractionMetrics(val value: Int) {
    CHAT_INVOKE_CALL(1020)
}
