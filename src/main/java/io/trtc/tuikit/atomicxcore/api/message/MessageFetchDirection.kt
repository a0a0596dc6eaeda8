package io.trtc.tuikit.atomicxcore.api.message

/**
 * Message fetch direction
 *
 * @property value The direction value
 */
enum class MessageFetchDirection(val value: Int) {
    /**
     * Fetch older messages
     */
    OLDER(1),

    /**
     * Fetch newer messages
     */
    NEWER(2),

    /**
     * Fetch both older and newer messages
     */
    BOTH(3)
}
