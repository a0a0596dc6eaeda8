package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.SeatInfo

internal fun LiveSeatStore.findSeatByUserId(userId: String?): SeatInfo? {
    // A null or empty id returns null without scanning, so it never matches a seat whose user id
    // is empty.
    if (userId.isNullOrEmpty()) return null
    return liveSeatState.seatList.value.firstOrNull { it.userInfo.userID == userId }
}

// True when there is at most one seat, or some seat's region has the canvas size.
internal fun SeatLayout.hasMatchingRegion(): Boolean {
    if (seatList.size <= 1) {
        return true
    }

    return seatList.any { seat ->
        seat.region.w == canvas.w && seat.region.h == canvas.h
    }
}
