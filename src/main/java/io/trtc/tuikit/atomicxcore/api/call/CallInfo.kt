/*
 * Holds the record of one call: its ids, inviter and invitees, media type, direction, start time
 * and duration.
 */
package io.trtc.tuikit.atomicxcore.api.call

/**
 * All fields have defaults, so CallInfo() is valid; inviteeIds keeps insertion order and drops
 * duplicate ids.
 */
data class CallInfo(

    /**
     * 通话的唯一标识
     */
    var callId: String = "",

    /**
     * 通话的房间号
     */
    var roomId: String = "",

    /**
     * 邀请人
     */
    var inviterId: String = "",

    /**
     * 被邀请人
     */
    var inviteeIds: LinkedHashSet<String> = LinkedHashSet(),

    /**
     * 群组ID
     */
    var chatGroupId: String = "",

    /**
     * 通话模式
     */
    var mediaType: CallMediaType? = null,

    /**
     * 通话结果
     */
    var result: CallDirection = CallDirection.Unknown,

    /**
     * 通话开始时间
     */
    var startTime: Long = 0,

    /**
     * 通话时长
     */
    var duration: Long = 0
)
