package io.trtc.tuikit.atomicxcore.api.barrage

import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo

/**
 * Every field has a default, so a no-argument instance has an empty liveID, empty text and
 * content, zero sequence and timestamp, and type TEXT. Being a data class, equality and copy cover
 * all nine fields.
 */
data class Barrage(
    /**
     * Live room ID to which the message belongs
     */
    var liveID: String = "",

    /**
     * Message sender
     */
    var sender: LiveUserInfo = LiveUserInfo(),

    /**
     * Message sequence number
     */
    var sequence: Long = 0,

    /**
     * Message sending timestamp, unit: seconds
     */
    var timestampInSecond: Long = 0,

    /**
     * Message type
     * - TEXT: Plain text message
     * - CUSTOM: Custom message
     */
    var messageType: BarrageType = BarrageType.TEXT,

    /**
     * Plain text content
     */
    var textContent: String = "",

    /**
     * Message extension information (key-value pair)
     */
    var extensionInfo: Map<String, String> = emptyMap(),

    /**
     * Business identifier
     *
     * Used to identify custom message types.
     */
    var businessID: String = "",

    /**
     * Custom data payload
     */
    var data: String = "",
)
