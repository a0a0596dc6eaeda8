/*
 * Turns room engine callbacks into co-guest store updates and listener callbacks. Requests to take
 * a seat are added to applicantListFlow and applicationMap and go to host listeners. Invitations
 * from the host are held in pendingInviteRequest and go to guest listeners. Each handler changes
 * the store before calling notify, so a listener that reads these fields sees the new state. Seat
 * list and microphone changes are written into the store without notifying anyone.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import kotlinx.coroutines.flow.update

internal class CoGuestRoomObserver(val store: CoGuestStoreImpl) : TUIRoomObserver() {
    override fun onKickedOffSeat(seatIndex: Int, operateUser: TUIRoomDefine.UserInfo, extensionInfo: String) {
        // Changes no store state; guest listeners get only the seat index and the user who did the
        // kick.
        store.guestListeners.notify(SeatKickedNotifier(store,seatIndex, operateUser))
    }

    override fun onRequestCancelled(request: TUIRoomDefine.Request, operateUser: TUIRoomDefine.UserInfo) {
        // Only seat applications and host invitations are handled; cancellation of any other
        // request type is ignored.
        when(request.requestAction){
            TUIRoomDefine.RequestAction.REQUEST_TO_TAKE_SEAT->{
                store.removeApplication(request.userId)
                store.hostListeners.notify(GuestApplicationCancelledNotifier(store,request))
            }

            TUIRoomDefine.RequestAction.REQUEST_REMOTE_USER_ON_SEAT->{
                // The invitation is cleared before guest listeners run, so none of them sees it as
                // still pending.
                store.pendingInviteRequest=null
                store.guestListeners.notify(HostInvitationCancelledNotifier(store,request))
            }
            else -> {}
        }
    }

    override fun onRequestProcessed(request: TUIRoomDefine.Request, operateUser: TUIRoomDefine.UserInfo) {
        // Only seat applications are handled here; a processed host invitation gets no callback
        // from this method.
        if(request.requestAction==TUIRoomDefine.RequestAction.REQUEST_TO_TAKE_SEAT){
            store.removeApplication(request.userId)
            store.hostListeners.notify(GuestApplicationProcessedNotifier(store,request,operateUser))
        }
    }

    override fun onRequestReceived(request: TUIRoomDefine.Request) {
        when (request.requestAction) {
            TUIRoomDefine.RequestAction.REQUEST_TO_TAKE_SEAT -> {
                // Builds a new list instead of changing the old one, so the flow emits. A second
                // request from the same user adds a second list entry, while the map entry is
                // replaced.
                store.applicantListFlow.value = store.applicantListFlow.value + UserInfoMapper.fromRequest(request)
                store.applicationMap[request.userId] = request
                store.hostListeners.notify(GuestApplicationReceivedNotifier(request, store))
            }

            TUIRoomDefine.RequestAction.REQUEST_REMOTE_USER_ON_SEAT -> {
                store.pendingInviteRequest = request
                store.guestListeners.notify(HostInvitationReceivedNotifier(request, store))
            }
            else -> {}
        }
    }

    override fun onSeatListChanged(roomId: String, seatList:  List<TUIRoomDefine.SeatFullInfo>, newlySeatedUsers:  List<TUIRoomDefine.SeatFullInfo>, newlyLeftUsers:  List<TUIRoomDefine.SeatFullInfo>) {
        // Seat updates for any room other than store.liveID are dropped.
        if (roomId != store.liveID) return
        store.syncSeatList(seatList)
    }

    override fun onUserAudioStateChanged(userID: String, isEnabled: Boolean, reason: TUIRoomDefine.ChangeReason) {
        // The pending set changes on every audio event, even when the user has no seat in
        // seatListFlow.
        if (isEnabled) store.pendingUserIds.add(userID) else store.pendingUserIds.remove(userID)
        val micStatus = if (isEnabled) DeviceStatus.ON else DeviceStatus.OFF
        // update swaps the list atomically. Only entries whose userID matches are copied with the
        // new mic status; if nobody matches, the contents stay the same.
        store.seatListFlow.update { list ->
            list.map { if (it.userID == userID) it.copy(microphoneStatus = micStatus) else it }
        }
    }
}
