/*
 * Reacts to the outcome of a device request for one device type. Each outcome removes the matching
 * invitation from the room's deviceRequestManager. Accepted, rejected and timed-out outcomes also
 * notify the room's listeners, using the invitation that was read before it was removed. The
 * optional completion handler is called last, and every outcome except an error reports success,
 * so callers learn whether the request was accepted or refused only through listener events.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.DeviceType

internal class DeviceRequestCallback(
        private val room: RoomParticipantStoreImpl,
        private val deviceType: DeviceType,
        private val completionHandler: CompletionHandler?,
        private val userId: String
) : TUIRoomDefine.RequestCallback {
    override fun onAccepted(requestID: String, userID: String) {
        // The invitation is read before it is removed because the listener event is built from it;
        // if no invitation is recorded, no event is sent, but the handler still reports success.
        val invitation = room.deviceRequestManager.getInvitation(userID, deviceType)
        if (invitation != null) {
            room.deviceRequestManager.removeInvitation(userID, deviceType)
            room.listenerRegistry.notify {
                onDeviceInvitationAccepted(
                        RoomModelConverter.toDeviceRequestInfo(invitation),
                        RoomModelConverter.toRoomUser(invitation.toUser)
                )
            }
        }
        completionHandler?.onSuccess()
    }

    /**
     * A cancel only removes the record; no listener event is sent.
     */
    override fun onCancelled(requestID: String, userID: String) {
        room.deviceRequestManager.removeInvitation(userID, deviceType)
        completionHandler?.onSuccess()
    }

    override fun onError(
            requestID: String?,
            userID: String?,
            error: TUICommonDefine.Error,
            message: String
    ) {
        // The callback's userID may be null on error, so the constructor's userId is used as the
        // key for the removal.
        room.deviceRequestManager.removeInvitation(userId, deviceType)
        completionHandler?.onFailure(error.value, message)
    }

    override fun onRejected(requestID: String, userID: String, message: String) {
        val invitation = room.deviceRequestManager.getInvitation(userID, deviceType)
        if (invitation != null) {
            room.deviceRequestManager.removeInvitation(userID, deviceType)
            room.listenerRegistry.notify {
                onDeviceInvitationDeclined(
                        RoomModelConverter.toDeviceRequestInfo(invitation),
                        RoomModelConverter.toRoomUser(invitation.toUser)
                )
            }
        }
        completionHandler?.onSuccess()
    }

    override fun onTimeout(requestID: String, userID: String) {
        val invitation = room.deviceRequestManager.getInvitation(userID, deviceType)
        if (invitation != null) {
            room.deviceRequestManager.removeInvitation(userID, deviceType)
            room.listenerRegistry.notify {
                onDeviceInvitationTimeout(RoomModelConverter.toDeviceRequestInfo(invitation))
            }
        }
        completionHandler?.onSuccess()
    }
}
