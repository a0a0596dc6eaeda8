package io.trtc.tuikit.atomicxcore.api.live

/**
 * Why a seat application or invitation ended without an answer.
 */
enum class NoResponseReason(val value: Int) {
    TIMEOUT(0),
    ALREADY_SEATED(1);

    companion object {
        private val valueMap = values().associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): NoResponseReason = valueMap[value] ?: TIMEOUT
    }
}
