/*
 * Handles the engine's result for starting a call. On failure, the store is released first and the
 * error is then passed on. On success, the call takes device focus, a new audio CallInfo replaces
 * the old one, and the local user is marked Accepted. After that, listeners are told the call
 * started, and the completion handler runs last.
 */
package io.trtc.tuikit.atomicxcore.impl.call

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.call.CallInfo
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantStatus
import io.trtc.tuikit.atomicxcore.api.device.DeviceFocusOwner
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore

import kotlinx.coroutines.flow.update

internal class StartCallCallback(
    private val store: CallStoreImpl,
    private val completionHandler: CompletionHandler?,
    private val callId: String
) : TUICommonDefine.Callback {

    override fun onError(errCode: Int, errMsg: String?) {
        CallStoreImpl.release(store)
        completionHandler?.onFailure(errCode, errMsg.orEmpty())
    }

    override fun onSuccess() {
        DeviceStore.shared().setFocus(DeviceFocusOwner.CALL)

        // Only the id and media type are set here; all other fields take CallInfo defaults.
        store.callInfoFlow.value = CallInfo(callId = callId, mediaType = CallMediaType.Audio)

        store.selfInfoFlow.update { it.copy(status = CallParticipantStatus.Accept) }
        val selfId = store.selfInfoFlow.value.id
        // Self status is set both in self info and in the participant list so the two agree.
        CallStoreImpl.updateParticipantStatus(store, selfId, CallParticipantStatus.Accept)

        store.listenerRegistry.notifyListeners(AudioCallStartedNotifier(callId))

        completionHandler?.onSuccess()
    }
}
