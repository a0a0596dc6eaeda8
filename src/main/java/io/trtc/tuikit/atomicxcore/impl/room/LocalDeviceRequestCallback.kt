/*
 * Receives the engine's outcome for a device request made by the local user and keeps the store's
 * requestsByUser map, keyed by device type, in step with it. Accept, reject and timeout each look
 * up the pending entry, remove it, and notify listeners through listenerRegistry with converted
 * request and user models only if an entry existed. Cancel and error just drop the entry. Every
 * path then calls the optional completion, using onFailure only for errors.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.DeviceType

internal class LocalDeviceRequestCallback(private val roomStore: RoomParticipantStoreImpl, val deviceType: DeviceType, private val completion: CompletionHandler?) : TUIRoomDefine.RequestCallback {
    override fun onAccepted(requestID: String, userID: String) {
        // The entry is read before it is removed so the stored request is still available for the
        // listener event; if nothing is stored, no listener is notified, but completion still
        // runs.
        roomStore.deviceRequestManager.requestsByUser[deviceType]?.also {
            roomStore.deviceRequestManager.requestsByUser.remove(deviceType)
            roomStore.listenerRegistry.notify {
                onDeviceRequestApproved(RoomModelConverter.toDeviceRequestInfo(it), RoomModelConverter.toRoomUser(it.toUser))
            }
        }
        completion?.onSuccess()
    }

    override fun onCancelled(requestID: String, userID: String) {
        roomStore.deviceRequestManager.requestsByUser.remove(deviceType)
        completion?.onSuccess()
    }

    /**
     * Error is the only outcome reported to the caller as a failure, with the engine error's
     * numeric value and message.
     */
    override fun onError(requestID: String?, userID: String?, error: TUICommonDefine.Error, message: String) {
        roomStore.deviceRequestManager.requestsByUser.remove(deviceType)
        completion?.onFailure(error.value, message)
    }

    override fun onRejected(requestID: String, userID: String, message: String) {
        roomStore.deviceRequestManager.requestsByUser[deviceType]?.also {
            roomStore.deviceRequestManager.requestsByUser.remove(deviceType)
            roomStore.listenerRegistry.notify {
                onDeviceRequestRejected(RoomModelConverter.toDeviceRequestInfo(it), RoomModelConverter.toRoomUser(it.toUser))
            }
        }
        completion?.onSuccess()
    }

    override fun onTimeout(requestID: String, userID: String) {
        roomStore.deviceRequestManager.requestsByUser[deviceType]?.also {
            roomStore.deviceRequestManager.requestsByUser.remove(deviceType)
            roomStore.listenerRegistry.notify { onDeviceRequestTimeout(RoomModelConverter.toDeviceRequestInfo(it)) }
        }
        completion?.onSuccess()
    }
}
