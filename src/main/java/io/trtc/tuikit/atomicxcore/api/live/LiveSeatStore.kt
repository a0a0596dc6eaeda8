package io.trtc.tuikit.atomicxcore.api.live

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.live.LiveStoreFactory

import kotlin.jvm.JvmStatic

/**
 * LiveSeatStore - Seat and mic/camera control store.
 *
 * Exposes the seat state, seat lock/take/leave/move operations,
 * local microphone mute and remote device control.
 *
 * Retrieved by room through [LiveSeatStore.create]`(liveID)`.
 */
abstract class LiveSeatStore {

    /**
     * Internal: users known to have an audio stream.
     */
    internal val hasAudioStreamUserList: MutableSet<String> = mutableSetOf()

    /**
     * Internal: users known to have a video stream.
     */
    internal val hasVideoStreamUserList: MutableSet<String> = mutableSetOf()

    /**
     * Seat-related reactive state.
     */
    abstract val liveSeatState: LiveSeatState

    // ===========================
    // Seat Lock / Unlock
    // ===========================

    /**
     * Lock a seat to prevent users from taking it.
     *
     * @param seatIndex index of the seat to lock
     * @param completion completion callback
     */
    abstract fun lockSeat(seatIndex: Int, completion: CompletionHandler?)

    /**
     * Unlock a previously locked seat.
     *
     * @param seatIndex index of the seat to unlock
     * @param completion completion callback
     */
    abstract fun unlockSeat(seatIndex: Int, completion: CompletionHandler?)

    // ===========================
    // Seat Take / Leave
    // ===========================

    /**
     * Take a seat.
     *
     * @param seatIndex index of the seat to take
     * @param completion completion callback
     */
    abstract fun takeSeat(seatIndex: Int, completion: CompletionHandler?)

    /**
     * Leave the current seat.
     *
     * @param completion completion callback
     */
    abstract fun leaveSeat(completion: CompletionHandler?)

    /**
     * Kick a user out of their seat.
     *
     * @param userID user to remove from their seat
     * @param completion completion callback
     */
    abstract fun kickUserOutOfSeat(userID: String, completion: CompletionHandler?)

    /**
     * Move a user to a specific seat.
     *
     * @param userID user to move
     * @param targetIndex target seat index
     * @param policy conflict policy, default [MoveSeatPolicy.ABORT_WHEN_OCCUPIED]
     * @param completion completion callback
     */
    abstract fun moveUserToSeat(
        userID: String,
        targetIndex: Int,
        policy: MoveSeatPolicy? = MoveSeatPolicy.ABORT_WHEN_OCCUPIED,
        completion: CompletionHandler?
    )

    // ===========================
    // Local Microphone
    // ===========================

    /**
     * Unmute local microphone.
     *
     * @param completion completion callback
     */
    abstract fun unmuteMicrophone(completion: CompletionHandler?)

    /**
     * Mute local microphone.
     */
    abstract fun muteMicrophone()

    // ===========================
    // Remote Device Control
    // ===========================

    /**
     * Request a remote user to open their microphone.
     *
     * @param userID target user
     * @param policy invocation policy
     * @param completion completion callback
     */
    abstract fun openRemoteMicrophone(
        userID: String,
        policy: DeviceControlPolicy?,
        completion: CompletionHandler?
    )

    /**
     * Close a remote user's microphone.
     *
     * @param userID target user
     * @param completion completion callback
     */
    abstract fun closeRemoteMicrophone(userID: String, completion: CompletionHandler?)

    /**
     * Request a remote user to open their camera.
     *
     * @param userID target user
     * @param policy invocation policy
     * @param completion completion callback
     */
    abstract fun openRemoteCamera(
        userID: String,
        policy: DeviceControlPolicy?,
        completion: CompletionHandler?
    )

    /**
     * Close a remote user's camera.
     *
     * @param userID target user
     * @param completion completion callback
     */
    abstract fun closeRemoteCamera(userID: String, completion: CompletionHandler?)

    // ===========================
    // Event Listener
    // ===========================

    abstract fun addLiveSeatEventListener(listener: LiveSeatListener)

    /**
     * Pair each add with a remove using the same listener instance, so that a listener registered
     * for one room is not kept past that room's lifetime.
     */
    abstract fun removeLiveSeatEventListener(listener: LiveSeatListener)

    /**
     * Instances come only through create; the class is abstract, so the concrete store behind it
     * is chosen by LiveStoreFactory.
     */
    companion object {
        /**
         * Create a LiveSeatStore for the given room.
         *
         * @param liveID target room ID
         * @return LiveSeatStore instance
         */
        @JvmStatic
        fun create(liveID: String): LiveSeatStore {
            // The store comes from the shared LiveStoreFactory instance keyed by liveID, and the
            // reified type argument picks which store kind is returned. Callers asking for the
            // same liveID go through the same factory, so state such as hasAudioStreamUserList and
            // the registered listeners belongs to that lookup, not to each call site.
            return LiveStoreFactory.instance.getStore<LiveSeatStore>(liveID)
        }
    }
}
