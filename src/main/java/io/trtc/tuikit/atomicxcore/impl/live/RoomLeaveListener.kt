package io.trtc.tuikit.atomicxcore.impl.live

/**
 * Pairs a required before-leave hook with an optional after-leave hook that does nothing by
 * default.
 */
abstract class RoomLeaveListener {
    abstract fun onWillLeaveRoom(liveID: String)

    open fun onDidLeaveRoom(liveID: String) {

    }
}
