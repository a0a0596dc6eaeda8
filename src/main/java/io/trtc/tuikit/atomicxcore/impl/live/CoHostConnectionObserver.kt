/*
 * Turns live connection events into co-host store state and listener calls. Each event first
 * updates the shared store fields: pendingInvitation for an incoming request, seatUsers entries
 * keyed by the invitee's room, and hostCandidates, status and connectedHosts for membership. Only
 * then does it notify coHostListeners, so listeners read state that already reflects the event.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.live.CoHostStatus
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import kotlinx.coroutines.flow.update

class CoHostConnectionObserver(private val store: CoHostStoreImpl) : TUILiveConnectionManager.Observer() {

    override fun onConnectionRequestReceived(
        inviter: TUILiveConnectionManager.ConnectionUser,
        inviteeList: List<TUILiveConnectionManager.ConnectionUser>,
        extensionInfo: String
    ) {
        store.pendingInvitation.value = inviter.toSeatUserInfo()
        store.logger.info("Listener: onCoHostRequestReceived called")
        store.coHostListeners.notifyListeners { it.onCoHostRequestReceived(inviter.toSeatUserInfo(), extensionInfo) }
    }

    override fun onConnectionRequestAccept(invitee: TUILiveConnectionManager.ConnectionUser) {
        // Removes every seatUsers entry whose liveID equals the invitee's room; the reject handler
        // below does the same.
        store.seatUsers.value = store.seatUsers.value.filterNot { it.liveID == invitee.roomId }
        store.logger.info("Listener: onCoHostRequestAccepted called")
        store.coHostListeners.notifyListeners { it.onCoHostRequestAccepted(invitee.toSeatUserInfo()) }
    }

    override fun onConnectionRequestReject(invitee: TUILiveConnectionManager.ConnectionUser) {
        store.seatUsers.value = store.seatUsers.value.filterNot { it.liveID == invitee.roomId }
        store.logger.info("Listener: onCoHostRequestRejected called")
        store.coHostListeners.notifyListeners { it.onCoHostRequestRejected(invitee.toSeatUserInfo()) }
    }

    override fun onConnectionRequestCancelled(
        invitee: TUILiveConnectionManager.ConnectionUser?) {
        // The pending invitation is cleared even when no invitee is given.
        store.pendingInvitation.value = null
        // Builds the acting user from the local identity; an unset self field is left empty.
        val selfInfo = TUIRoomEngine.getSelfInfo()
        // The acting user is always the local user in this store's live room, whoever the
        // cancelled invitee is.
        val actionUserInfo = SeatUserInfo(
            userID = selfInfo.userId ?: "",
            userName = selfInfo.userName ?: "",
            avatarURL = selfInfo.avatarUrl ?: "",
            liveID = store.liveID
        )
        // Listeners hear of the cancellation only when an invitee is present.
        invitee?.let { user ->
            store.logger.info("Listener: onCoHostRequestCancelled called")
            store.coHostListeners.notifyListeners { it.onCoHostRequestCancelled(user.toSeatUserInfo(), actionUserInfo) }
        }
    }

    override fun onConnectionRequestTimeout(
        inviter: TUILiveConnectionManager.ConnectionUser,
        invitee: TUILiveConnectionManager.ConnectionUser
    ) {
        // When this room is the inviter, the invitee's seatUsers entry is dropped; otherwise the
        // timed-out request was aimed at this room and the pending invitation is cleared.
        if (inviter.roomId == store.liveID) {
            store.seatUsers.value = store.seatUsers.value.filterNot { it.liveID == invitee.roomId }
        } else {
            store.pendingInvitation.value = null
        }
        store.logger.info("Listener: onCoHostRequestTimeout called")
        store.coHostListeners.notifyListeners {
            it.onCoHostRequestTimeout(inviter.toSeatUserInfo(), invitee.toSeatUserInfo())
        }
    }

    override fun onConnectionUserListChanged(
        connected: List<TUILiveConnectionManager.ConnectionUser?>?,
        joined: List<TUILiveConnectionManager.ConnectionUser?>?,
        left: List<TUILiveConnectionManager.ConnectionUser?>?
    ) {
        // A null connected list leaves hostCandidates unchanged, yet still sets status to
        // DISCONNECTED and empties connectedHosts.
        val connectedRoomIds = connected?.map { it?.roomId }?.toSet()
        connectedRoomIds?.let { connectedIds ->
            val newCandidates = store.hostCandidates.value.filterNot { candidate ->
                connectedIds.contains(candidate.liveID)
            }.toMutableList()
            store.hostCandidates.update { newCandidates }
        }
        // Example: with local user u1 and connected [u1 in R1, u2 in R2], status becomes
        // CONNECTED, candidates R1 and R2 are removed and connectedHosts holds two entries.
        val selfUser = connected?.firstOrNull { it != null && it.userId == TUIRoomEngine.getSelfInfo().userId }
        store.status.value = if (selfUser != null) CoHostStatus.CONNECTED else CoHostStatus.DISCONNECTED
        store.connectedHosts.value = connected?.filterNotNull()?.map { it.toSeatUserInfo() } ?: emptyList()

        // Join and leave notifications are sent one per non-null user, after all state above is
        // updated.
        joined?.filterNotNull()?.forEach { user ->
            store.logger.info("Listener: onCoHostUserJoined called")
            store.coHostListeners.notifyListeners { it.onCoHostUserJoined(user.toSeatUserInfo()) }
        }

        left?.filterNotNull()?.forEach { user ->
            store.logger.info("Listener: onCoHostUserLeft called")
            store.coHostListeners.notifyListeners { it.onCoHostUserLeft(user.toSeatUserInfo()) }
        }
    }
}
