package io.trtc.tuikit.atomicxcore.api.message

/**
 * Message fetch option
 *
 * @property message Reference message
 * @property messageSeq Message sequence number for reference
 * @property direction Fetch direction
 * @property filterType Message filter type
 * @property pageCount Number of messages per fetch
 */
data class MessageFetchOption(
    val message: MessageInfo? = null,
    val messageSeq: Long = 0L,
    val direction: MessageFetchDirection = MessageFetchDirection.OLDER,
    val filterType: MessageFilterType = MessageFilterType.All,
    val pageCount: Int = 20
)
