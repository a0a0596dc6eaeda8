package io.trtc.tuikit.atomicxcore.api.message

/**
 * Message forward type
 *
 * @property value The type value: 0 for separate forward, 1 for merged forward
 */
enum class MessageForwardType(val value: Int) {
    /**
     * Separate forward mode - messages are forwarded individually
     */
    SEPARATE(0),

    /**
     * Merged forward mode - messages are forwarded merged
     */
    MERGED(1)
}
