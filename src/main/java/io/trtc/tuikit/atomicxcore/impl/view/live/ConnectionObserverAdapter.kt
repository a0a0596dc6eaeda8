/*
 * Relays cross-room connection events from the engine's connection manager to each connection
 * observer that the presenter holds. Every callback goes through
 * presenter.forEachConnectionObserver, and a companion helper skips null observers. A user-list
 * change fans out into one connected-rooms update followed by an exit event for each user who
 * left. Only part of some engine payloads is forwarded. The joined list, the invitee list on a new
 * request, and extensionInfo are not passed on. The adapter keeps no state of its own.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager.ConnectionUser
import io.trtc.tuikit.atomicxcore.api.live.deprecated.LiveCoreViewDefine

internal class ConnectionObserverAdapter(private val presenter: LiveCoreViewImplObserver) : TUILiveConnectionManager.Observer() {

    /**
     * Makes one full pass over observers with the connected list, then one more pass per departed
     * user. For example, 2 leavers and 3 observers give 3 + 6 = 9 calls. joinedList is ignored,
     * and a null leavedList skips the exit events.
     */
    override fun onConnectionUserListChanged(
        connectedList: List<ConnectionUser?>?,
        joinedList: List<ConnectionUser?>?,
        leavedList: List<ConnectionUser>?
    ) {
        presenter.forEachConnectionObserver { observer ->
            notifyConnectedRoomsUpdated(connectedList, observer)
        }
        if (leavedList != null) {
            // Users form the outer loop and observers the inner loop, so every observer hears that
            // the first user exited before it hears about the second.
            for (connectionUser in leavedList) {
                presenter.forEachConnectionObserver { observer ->
                    notifyCrossRoomConnectionExited(connectionUser, observer)
                }
            }
        }
    }

    /**
     * Only the inviter reaches observers; the invitees list and extensionInfo are dropped.
     */
    override fun onConnectionRequestReceived(inviter: ConnectionUser?, invitees: List<ConnectionUser?>?, extensionInfo: String?) {
        presenter.forEachConnectionObserver { observer ->
            notifyCrossRoomConnectionRequested(inviter, observer)
        }
    }

    /**
     * The nullable inviter is forwarded as onCrossRoomConnectionCancelled without any check.
     */
    override fun onConnectionRequestCancelled(inviter: ConnectionUser?) {
        presenter.forEachConnectionObserver { observer ->
            notifyCrossRoomConnectionCancelled(inviter, observer)
        }
    }

    /**
     * invitee is non-null here, matching the non-null parameter of
     * notifyCrossRoomConnectionAccepted.
     */
    override fun onConnectionRequestAccept(invitee: ConnectionUser) {
        presenter.forEachConnectionObserver { observer ->
            notifyCrossRoomConnectionAccepted(invitee, observer)
        }
    }

    /**
     * invitee is non-null here too and is forwarded as onCrossRoomConnectionRejected.
     */
    override fun onConnectionRequestReject(invitee: ConnectionUser) {
        presenter.forEachConnectionObserver { observer ->
            notifyCrossRoomConnectionRejected(invitee, observer)
        }
    }

    /**
     * Despite its plural name, invitees is a single nullable user. It is forwarded together with
     * the non-null inviter.
     */
    override fun onConnectionRequestTimeout(inviter: ConnectionUser, invitees: ConnectionUser?) {
        presenter.forEachConnectionObserver { observer ->
            notifyCrossRoomConnectionTimedOut(inviter, invitees, observer)
        }
    }

    /**
     * Each helper does nothing when the observer is null and otherwise makes exactly one observer
     * call.
     */
    companion object {
        private fun notifyConnectedRoomsUpdated(
            connectedList: List<ConnectionUser?>?,
            observer: LiveCoreViewDefine.ConnectionObserver?
        ) {
            if (observer != null) {
                observer.onConnectedRoomsUpdated(connectedList)
            }
        }

        private fun notifyCrossRoomConnectionRequested(
            inviter: ConnectionUser?,
            observer: LiveCoreViewDefine.ConnectionObserver?
        ) {
            if (observer != null) {
                observer.onCrossRoomConnectionRequest(inviter)
            }
        }

        private fun notifyCrossRoomConnectionCancelled(
            inviter: ConnectionUser?,
            observer: LiveCoreViewDefine.ConnectionObserver?
        ) {
            if (observer != null) {
                observer.onCrossRoomConnectionCancelled(inviter)
            }
        }

        private fun notifyCrossRoomConnectionAccepted(
            invitee: ConnectionUser,
            observer: LiveCoreViewDefine.ConnectionObserver?
        ) {
            if (observer != null) {
                observer.onCrossRoomConnectionAccepted(invitee)
            }
        }

        private fun notifyCrossRoomConnectionRejected(
            invitee: ConnectionUser,
            observer: LiveCoreViewDefine.ConnectionObserver?
        ) {
            if (observer != null) {
                observer.onCrossRoomConnectionRejected(invitee)
            }
        }

        private fun notifyCrossRoomConnectionTimedOut(
            inviter: ConnectionUser,
            invitees: ConnectionUser?,
            observer: LiveCoreViewDefine.ConnectionObserver?
        ) {
            if (observer != null) {
                observer.onCrossRoomConnectionTimeout(inviter, invitees)
            }
        }

        private fun notifyCrossRoomConnectionExited(
            invitee: ConnectionUser,
            observer: LiveCoreViewDefine.ConnectionObserver?
        ) {
            if (observer != null) {
                observer.onCrossRoomConnectionExited(invitee)
            }
        }
    }
}
