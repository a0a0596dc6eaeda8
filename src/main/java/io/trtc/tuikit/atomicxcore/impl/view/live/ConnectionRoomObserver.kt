/*
 * Turns room engine callbacks into ConnectionObserver calls for the view that a
 * LiveCoreViewImplObserver tracks. Every callback reaches the observers through
 * forEachConnectionObserver, which skips and prunes observers whose weak references have cleared.
 * Take-seat requests and seat list changes are repackaged as fresh UserInfo objects carrying id,
 * name and avatar. Room dismissal first detaches the shared registrations and then notifies. Being
 * kicked off a seat first stops any camera or microphone the view opened automatically for
 * co-guesting.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver

internal class ConnectionRoomObserver(private val viewImpl: LiveCoreViewImplObserver) : TUIRoomObserver() {
    override fun onRoomDismissed(roomId: String?, reason: TUIRoomDefine.RoomDismissedReason?) {
        viewImpl.logger.info("roomEngineObserver onRoomDismissed oid:${viewImpl.instanceId},roomId:$roomId,reason:$reason")
        // A null roomId skips the detach, but observers are still told the room was dismissed.
        if (roomId != null) {
            viewImpl.detach(roomId)
        }
        viewImpl.forEachConnectionObserver { it.onRoomDismissed(roomId) }
    }

    override fun onRequestReceived(request: TUIRoomDefine.Request?) {
        // Null requests are dropped here, while onRequestCancelled receives a non-null request and
        // needs no check.
        if (request == null) return
        // Only take-seat requests reach observers, and other request actions are ignored silently.
        if (request.requestAction == TUIRoomDefine.RequestAction.REQUEST_TO_TAKE_SEAT) {
            viewImpl.forEachConnectionObserver { observer ->
                val userInfo = TUIRoomDefine.UserInfo()
                userInfo.userId = request.userId
                userInfo.userName = request.userName
                userInfo.avatarUrl = request.avatarUrl
                observer.onUserConnectionRequest(userInfo)
            }
        }
    }

    override fun onRequestCancelled(request: TUIRoomDefine.Request, operateUser: TUIRoomDefine.UserInfo?) {
        if (request.requestAction == TUIRoomDefine.RequestAction.REQUEST_TO_TAKE_SEAT) {
            viewImpl.forEachConnectionObserver { observer ->
                val userInfo = TUIRoomDefine.UserInfo()
                userInfo.userId = request.userId
                userInfo.userName = request.userName
                userInfo.avatarUrl = request.avatarUrl
                observer.onUserConnectionCancelled(userInfo)
            }
        }
    }

    override fun onSeatListChanged(
        seatList: MutableList<out TUIRoomDefine.SeatInfo?>?,
        seatedList: MutableList<out TUIRoomDefine.SeatInfo?>?,
        leftList: MutableList<out TUIRoomDefine.SeatInfo?>?,
    ) {
        // Each list is mapped entry by entry, and a null entry becomes an empty UserInfo rather
        // than being dropped, so sizes match the input: a seatList of 3 with one null gives 3
        // users, one with no fields set.
        val connectedUsers = mutableListOf<TUIRoomDefine.UserInfo>()
        seatList?.forEach {
            val userInfo = TUIRoomDefine.UserInfo().apply {
                if (it != null) {
                    userId = it.userId
                    userName = it.userName
                    avatarUrl = it.avatarUrl
                }
            }
            connectedUsers.add(userInfo)
        }
        val joinedUsers = mutableListOf<TUIRoomDefine.UserInfo>()
        seatedList?.forEach {
            val userInfo = TUIRoomDefine.UserInfo().apply {
                if (it != null) {
                    userId = it.userId
                    userName = it.userName
                    avatarUrl = it.avatarUrl
                }
            }
            joinedUsers.add(userInfo)
        }
        val leftUsers = mutableListOf<TUIRoomDefine.UserInfo>()
        leftList?.forEach {
            val userInfo = TUIRoomDefine.UserInfo().apply {
                if (it != null) {
                    userId = it.userId
                    userName = it.userName
                    avatarUrl = it.avatarUrl
                }
            }
            leftUsers.add(userInfo)
        }
        // The combined update goes out before the per-user exits, so observers see the whole
        // change first.
        viewImpl.forEachConnectionObserver { observer ->
            observer.onConnectedUsersUpdated(
                connectedUsers,
                joinedUsers,
                leftUsers
            )
        }
        // There is one exit call per left user per observer, so 2 left users and 3 observers give
        // 6 calls.
        for (user in leftUsers) {
            viewImpl.forEachConnectionObserver { observer ->
                observer.onUserConnectionExited(user)
            }
        }
    }

    override fun onKickedOffSeat(seatIndex: Int, operateUser: TUIRoomDefine.UserInfo, extensionInfo: String?) {
        // viewRef is read again on each access, so once the view is collected the checks are false
        // and nothing is stopped. Clearing the flags keeps a later kick from stopping devices a
        // second time.
        if (viewImpl.viewRef.get()?.coGuestAutoOpenCamera == true) {
            viewImpl.viewRef.get()?.stopCamera()
            viewImpl.viewRef.get()?.coGuestAutoOpenCamera = false
        }
        if (viewImpl.viewRef.get()?.coGuestAutoOpenMicrophone == true) {
            viewImpl.viewRef.get()?.stopMicrophone()
            viewImpl.viewRef.get()?.coGuestAutoOpenMicrophone = false
        }
        // This is sent whatever the seatIndex or operateUser, and even when the view is gone.
        viewImpl.forEachConnectionObserver { observer ->
            observer.onUserConnectionTerminated()
        }
    }
}
