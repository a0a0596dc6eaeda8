package io.trtc.tuikit.atomicxcore.api.live

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.live.LiveStoreProvider

import kotlin.jvm.JvmStatic

/**
 * Co-guest (multi-guest) store.
 *
 * `CoGuestStore` manages multi-guest connection within a live room, supporting
 * seat applications and host invitations.
 *
 */
abstract class CoGuestStore {

    /**
     * Instances come only from the provider, keyed per live room, rather than from a constructor
     * on this abstract type.
     */
    companion object {
        /**
         * Gets a CoGuestStore instance.
         * @param liveID Live room ID
         */
        @JvmStatic
        fun create(liveID: String): CoGuestStore {
            // The store is looked up by class and liveID, so callers passing the same liveID get
            // whatever instance the provider keeps for that key; the cast assumes the provider
            // returns a CoGuestStore for this class key.
            return LiveStoreProvider.getLiveStore().getStore(CoGuestStore::class.java, liveID)
        }
    }

    // ============================================================
    // State
    // ============================================================

    /**
     * Current state.
     */
    abstract val coGuestState: CoGuestState

    // ============================================================
    // Audience Actions
    // ============================================================

    /**
     * Applies for seat.
     *
     * Sends a seat application with custom seat index.
     *
     * @param seatIndex Target seat index
     * @param timeout Request timeout
     * @param extraInfo Extension info
     * @param completion Completion callback
     */
    abstract fun applyForSeat(seatIndex: Int, timeout: Int, extraInfo: String?, completion: CompletionHandler?)

    /**
     * Accepts an invitation from the host.
     *
     * @param inviterID Inviter's user ID
     * @param completion Completion callback
     */
    abstract fun acceptInvitation(inviterID: String?, completion: CompletionHandler?)

    /**
     * Rejects an invitation from the host.
     *
     * @param inviterID Inviter's user ID
     * @param completion Completion callback
     */
    abstract fun rejectInvitation(inviterID: String?, completion: CompletionHandler?)

    /**
     * Cancels a sent application.
     *
     * @param completion Completion callback
     */
    abstract fun cancelApplication(completion: CompletionHandler?)

    /**
     * Disconnects from seat.
     *
     * Leaves the current seat.
     *
     * @param completion Completion callback
     */
    abstract fun disconnect(completion: CompletionHandler?)

    // ============================================================
    // Host Actions
    // ============================================================

    /**
     * Invites audience to a seat.
     *
     * @param inviteeID Invitee's user ID
     * @param seatIndex Target seat index
     * @param timeout Invitation timeout
     * @param extraInfo Extension info
     * @param completion Completion callback
     */
    abstract fun inviteToSeat(
        inviteeID: String?,
        seatIndex: Int,
        timeout: Int,
        extraInfo: String?,
        completion: CompletionHandler?
    )

    /**
     * Cancels a sent invitation.
     *
     * @param inviteeID Invitee's user ID
     * @param completion Completion callback
     */
    abstract fun cancelInvitation(inviteeID: String?, completion: CompletionHandler?)

    /**
     * Accepts a user's seat application.
     *
     * @param userID Applicant's user ID
     * @param completion Completion callback
     */
    abstract fun acceptApplication(userID: String?, completion: CompletionHandler?)

    /**
     * Rejects a user's seat application.
     *
     * @param userID Applicant's user ID
     * @param completion Completion callback
     */
    abstract fun rejectApplication(userID: String?, completion: CompletionHandler?)

    // ============================================================
    // Listeners
    // ============================================================

    /**
     * Adds a guest event listener.
     */
    abstract fun addGuestListener(listener: GuestListener?)

    /**
     * Removes a guest event listener.
     */
    abstract fun removeGuestListener(listener: GuestListener?)

    /**
     * Adds a host event listener.
     */
    abstract fun addHostListener(listener: HostListener?)

    /**
     * Removes a host event listener.
     */
    abstract fun removeHostListener(listener: HostListener?)
}
