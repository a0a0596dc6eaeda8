/*
 * Completes an outgoing invitation. On failure it releases the store and forwards the error code
 * and message, turning a null message into an empty string. On success it claims device focus,
 * stores new call info built from the captured invitation values, marks self as Waiting and tells
 * listeners the call started.
 */
package io.trtc.tuikit.atomicxcore.impl.call

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType
import io.trtc.tuikit.atomicxcore.api.call.CallParams
import io.trtc.tuikit.atomicxcore.api.call.CallInfo
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantStatus
import io.trtc.tuikit.atomicxcore.api.device.DeviceFocusOwner
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore

import kotlinx.coroutines.flow.update

internal class CallInviteCallback(
  private val store: CallStoreImpl,
  private val completionHandler: CompletionHandler?,
  private val inviteeIds: List<String>,
  private val mediaType: CallMediaType,
  private val inviterId: String?,
  private val params: CallParams?
) : TUICommonDefine.Callback {
  override fun onError(errCode: Int, errMsg: String?) {
    // release() runs before the completion handler hears of the failure.
    store.release()
    completionHandler?.onFailure(errCode, errMsg.orEmpty())
  }

  override fun onSuccess() {
    DeviceStore.shared().setFocus(DeviceFocusOwner.CALL)
    // The call info is replaced, not merged. Duplicate invitee ids collapse in the LinkedHashSet
    // in first-seen order, and a null inviter becomes an empty string.
    val callInfo = CallInfo().apply {
      this.inviteeIds = LinkedHashSet(this@CallInviteCallback.inviteeIds)
      this.mediaType = this@CallInviteCallback.mediaType
      this.inviterId = this@CallInviteCallback.inviterId.orEmpty()
      if (params?.roomId != null) {
        this.roomId = params.roomId
      }
      if (params?.chatGroupId != null) {
        this.chatGroupId = params.chatGroupId
      }
    }
    store.callInfoFlow.value = callInfo
    store.selfInfoFlow.update { it.copy(status = CallParticipantStatus.Waiting) }
    store.updateParticipantStatus(store.selfInfoFlow.value.id, CallParticipantStatus.Waiting)
    store.listenerRegistry.notify(OnCallStartedNotifier(mediaType))
    completionHandler?.onSuccess()
  }
}
