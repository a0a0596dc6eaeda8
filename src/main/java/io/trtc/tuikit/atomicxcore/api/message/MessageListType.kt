package io.trtc.tuikit.atomicxcore.api.message

/**
 * Message List Type
 */
enum class MessageListType(val value: Int) {
    /** History message list */
    HISTORY(0),

    /** Pinned messages */
    PINNED(1),

    /** Replied messages */
    REPLIED(2),

    /** Merged message list */
    MERGED(3)
}
