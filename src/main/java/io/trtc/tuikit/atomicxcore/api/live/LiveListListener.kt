package io.trtc.tuikit.atomicxcore.api.live

/**
 * Module: Live list event listener
 *
 * Overview:
 * Notifies clients of events such as kicked out of live streaming or live streaming ended.
 */
abstract class LiveListListener {

    /**
     * Live streaming ended notification
     * Triggered when the live streaming ends for any reason.
     *
     * @param liveID Live streaming ID
     * @param reason Reason for the end
     * @param message Additional message
     */
    open fun onLiveEnded(liveID: String, reason: LiveEndedReason, message: String) {
        // Override to handle event
    }

    /**
     * Kicked out of live streaming notification
     * Triggered when the user is kicked out of the live streaming.
     *
     * @param liveID Live streaming ID
     * @param reason Reason for being kicked out
     * @param message Additional message
     */
    open fun onKickedOutOfLive(liveID: String, reason: LiveKickedOutReason, message: String) {
        // Override to handle event
    }
}
