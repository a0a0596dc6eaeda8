/*
 * Optional criteria for narrowing a message search.
 */
package io.trtc.tuikit.atomicxcore.api.search

import io.trtc.tuikit.atomicxcore.api.message.MessageType

/**
 * Every field is optional: conversationID and both lists default to null, and both time fields
 * default to zero.
 */
data class MessageSearchFilter(
    var conversationID: String? = null,
    var searchTimePosition: Int = 0,
    var searchTimePeriod: Int = 0,
    var senderUserIDList: List<String>? = null,
    var messageTypeList: List<MessageType>? = null
)
