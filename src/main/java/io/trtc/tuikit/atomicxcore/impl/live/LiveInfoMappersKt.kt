/*
 * Converts engine live info to the kit's LiveInfo and back, and resolves seat layout templates to
 * numeric IDs and seat counts. toLiveInfo replaces null strings and lists with empty values and
 * picks a template from the ID. toTuiLiveInfo does the reverse and also fills the nested roomInfo.
 * In both toTuiLiveInfo and isAudioSeatLayout, a stored ID of 600 is replaced by the ID that
 * getTemplateId derives from seatTemplate. getTemplateId maps VideoDynamicGrid9Seats to 600, so
 * that template makes a round trip unchanged.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.api.live.SeatLayoutTemplate
import io.trtc.tuikit.atomicxcore.api.live.TakeSeatMode

/**
 * Null text fields become empty strings and a null category list becomes an empty list. metaData
 * is always empty here, whatever the source holds.
 */
fun toLiveInfo(liveInfo: TUILiveListManager.LiveInfo): LiveInfo {
    return LiveInfo(
        liveID = liveInfo.roomId ?: "",
        liveName = liveInfo.name ?: "",
        notice = liveInfo.notice ?: "",
        isMessageDisable = liveInfo.isMessageDisableForAllUser,
        isPublicVisible = liveInfo.isPublicVisible,
        isSeatEnabled = liveInfo.isSeatEnabled,
        keepOwnerOnSeat = liveInfo.keepOwnerOnSeat,
        maxSeatCount = liveInfo.maxSeatCount,
        seatMode = when (liveInfo.seatMode) {
            // The when has no else branch, so both engine seat modes must be listed.
            TUIRoomDefine.SeatMode.FREE_TO_TAKE -> TakeSeatMode.FREE
            TUIRoomDefine.SeatMode.APPLY_TO_TAKE -> TakeSeatMode.APPLY
        },
        seatTemplate = when (liveInfo.seatLayoutTemplateId) {
            // Only the audio templates take a seat count, and they take it from maxSeatCount. For
            // example, ID 50 with 8 seats gives Karaoke(8).
            50 -> SeatLayoutTemplate.Karaoke(liveInfo.maxSeatCount)
            70 -> SeatLayoutTemplate.AudioSalon(liveInfo.maxSeatCount)
            200 -> SeatLayoutTemplate.VideoLandscape4Seats
            201 -> SeatLayoutTemplate.VideoLandscape9Seats
            800 -> SeatLayoutTemplate.VideoFixedGrid9Seats
            801 -> SeatLayoutTemplate.VideoFixedFloat7Seats
            601 -> SeatLayoutTemplate.VideoDynamicFloat7Seats
            602 -> SeatLayoutTemplate.VideoLeftFocus9Seats
            // Any ID not listed falls through to VideoDynamicGrid9Seats, including 600 and unknown
            // values such as 999.
            603 -> SeatLayoutTemplate.VideoUniformGrid9Seats
            else -> SeatLayoutTemplate.VideoDynamicGrid9Seats
        },
        seatLayoutTemplateID = liveInfo.seatLayoutTemplateId,
        coverURL = liveInfo.coverUrl ?: "",
        backgroundURL = liveInfo.backgroundUrl ?: "",
        categoryList = liveInfo.categoryList ?: emptyList(),
        activityStatus = liveInfo.activityStatus,
        liveOwner = LiveUserInfo(
            userID = liveInfo.ownerId ?: "",
            userName = liveInfo.ownerName ?: "",
            avatarURL = liveInfo.ownerAvatarUrl ?: ""
        ),
        createTime = liveInfo.createTime,
        totalViewerCount = liveInfo.viewCount,
        metaData = emptyMap()
    )
}

fun toTuiLiveInfo(liveInfo: LiveInfo): TUILiveListManager.LiveInfo {
    return TUILiveListManager.LiveInfo().apply {
        roomId = liveInfo.liveID
        name = liveInfo.liveName
        notice = liveInfo.notice
        isMessageDisableForAllUser = liveInfo.isMessageDisable
        isPublicVisible = liveInfo.isPublicVisible
        // Seating is always turned on, whatever liveInfo.isSeatEnabled says.
        isSeatEnabled = true
        // Example: ID 600 with seatTemplate Karaoke(8) is sent as 50. ID 201 is sent as 201 even
        // if seatTemplate differs.
        seatLayoutTemplateId = if (liveInfo.seatLayoutTemplateID == 600)
            getTemplateId(liveInfo.seatTemplate)
        else
            liveInfo.seatLayoutTemplateID
        // Zero falls back to the template's count. AudioSalon(10) gives 10, but every video
        // template also gives 0, so the value stays 0.
        maxSeatCount = if (liveInfo.maxSeatCount == 0) getSeatCount2(liveInfo.seatTemplate) else liveInfo.maxSeatCount
        seatMode = when (liveInfo.seatMode) {
            TakeSeatMode.FREE -> TUIRoomDefine.SeatMode.FREE_TO_TAKE
            TakeSeatMode.APPLY -> TUIRoomDefine.SeatMode.APPLY_TO_TAKE
        }
        // Every video template forces the owner to stay on a seat; AudioSalon and Karaoke use the
        // caller's flag.
        keepOwnerOnSeat = when (liveInfo.seatTemplate) {
            SeatLayoutTemplate.VideoDynamicGrid9Seats,
            SeatLayoutTemplate.VideoDynamicFloat7Seats,
            SeatLayoutTemplate.VideoLeftFocus9Seats,
            SeatLayoutTemplate.VideoUniformGrid9Seats,
            SeatLayoutTemplate.VideoFixedGrid9Seats,
            SeatLayoutTemplate.VideoFixedFloat7Seats,
            SeatLayoutTemplate.VideoLandscape4Seats,
            SeatLayoutTemplate.VideoLandscape9Seats -> true

            else -> liveInfo.keepOwnerOnSeat
        }
        coverUrl = liveInfo.coverURL
        backgroundUrl = liveInfo.backgroundURL
        categoryList = liveInfo.categoryList
        activityStatus = liveInfo.activityStatus
        ownerId = liveInfo.liveOwner.userID
        ownerName = liveInfo.liveOwner.userName
        ownerAvatarUrl = liveInfo.liveOwner.avatarURL
        createTime = liveInfo.createTime
        viewCount = liveInfo.totalViewerCount

        // Set roomInfo
        roomInfo = TUIRoomDefine.RoomInfo().apply {
            roomId = liveInfo.liveID
            ownerId = liveInfo.liveOwner.userID
            ownerName = liveInfo.liveOwner.userName
            ownerAvatarUrl = liveInfo.liveOwner.avatarURL
            name = liveInfo.liveName
            isMessageDisableForAllUser = liveInfo.isMessageDisable
            isSeatEnabled = true
            keepOwnerOnSeat = liveInfo.keepOwnerOnSeat
            maxSeatCount = getSeatCount2(liveInfo.seatTemplate)
            seatMode = if (liveInfo.seatMode == TakeSeatMode.FREE)
                TUIRoomDefine.SeatMode.FREE_TO_TAKE
            else
                TUIRoomDefine.SeatMode.APPLY_TO_TAKE
            createTime = liveInfo.createTime
        }
    }
}

/**
 * Gives 0 for every video template and the stored seatCount for AudioSalon and Karaoke.
 */
fun getSeatCount2(template: SeatLayoutTemplate): Int {
    return when (template) {
        SeatLayoutTemplate.VideoDynamicGrid9Seats,
        SeatLayoutTemplate.VideoDynamicFloat7Seats,
        SeatLayoutTemplate.VideoLeftFocus9Seats,
        SeatLayoutTemplate.VideoUniformGrid9Seats,
        SeatLayoutTemplate.VideoFixedGrid9Seats,
        SeatLayoutTemplate.VideoFixedFloat7Seats,
        SeatLayoutTemplate.VideoLandscape4Seats,
        SeatLayoutTemplate.VideoLandscape9Seats -> 0

        is SeatLayoutTemplate.AudioSalon -> template.seatCount
        is SeatLayoutTemplate.Karaoke -> template.seatCount
    }
}

fun isAudioSeatLayout(info: LiveInfo): Boolean {
    // Resolves the ID the same way toTuiLiveInfo does, so ID 600 with Karaoke(6) counts as audio.
    val templateId = if (info.seatLayoutTemplateID == 600)
        getTemplateId(info.seatTemplate)
    else
        info.seatLayoutTemplateID

    // 70 and 50 are the IDs getTemplateId assigns to AudioSalon and Karaoke.
    return templateId == 70 || templateId == 50
}

/**
 * The reverse of toLiveInfo's ID table. The when has no else branch, so any new template needs its
 * own case here.
 */
fun getTemplateId(template: SeatLayoutTemplate): Int {
    return when (template) {
        SeatLayoutTemplate.VideoDynamicGrid9Seats -> 600
        SeatLayoutTemplate.VideoDynamicFloat7Seats -> 601
        SeatLayoutTemplate.VideoLeftFocus9Seats -> 602
        SeatLayoutTemplate.VideoUniformGrid9Seats -> 603
        SeatLayoutTemplate.VideoFixedGrid9Seats -> 800
        SeatLayoutTemplate.VideoFixedFloat7Seats -> 801
        SeatLayoutTemplate.VideoLandscape4Seats -> 200
        SeatLayoutTemplate.VideoLandscape9Seats -> 201
        is SeatLayoutTemplate.AudioSalon -> 70
        is SeatLayoutTemplate.Karaoke -> 50
    }
}
