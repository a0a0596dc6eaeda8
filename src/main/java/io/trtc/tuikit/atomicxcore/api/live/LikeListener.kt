/*
 * Like-event callback giving live ID, total count and sender; no-op by default.
 */
package io.trtc.tuikit.atomicxcore.api.live

abstract class LikeListener {

    open fun onReceiveLikesMessage(liveID: String, totalLikesReceived: Long, sender: LiveUserInfo) {}
}
