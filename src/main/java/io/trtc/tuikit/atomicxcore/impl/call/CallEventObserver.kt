/*
 * Turns engine call observer events into state held by CallStoreImpl. Each callback logs the
 * event, then either rewrites the store's self, participant, call info, volume or network-quality
 * flows, or passes a notifier to the listener registry. Participant sets are rebuilt as
 * LinkedHashSet after every map, so first-insertion order is kept and the set type stays the same.
 * Receiving or beginning a call marks participants and self as Waiting or Accept, and onCallBegin
 * also schedules a duration ticker on a HandlerThread stored in the store. End, not-connected,
 * kicked-offline and expired-signature events each finish by calling store.release(), after
 * listeners are notified or hangup has run.
 */
package io.trtc.tuikit.atomicxcore.impl.call

import android.os.Handler
import android.os.HandlerThread

import com.tencent.cloud.tuikit.engine.call.TUICallDefine
import com.tencent.cloud.tuikit.engine.call.TUICallObserver
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine

import io.trtc.tuikit.atomicxcore.api.call.CallInfo
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantInfo
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantStatus
import io.trtc.tuikit.atomicxcore.api.device.DeviceFocusOwner
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality

import kotlinx.coroutines.flow.update

internal class CallEventObserver(private val store: CallStoreImpl) : TUICallObserver() {

  override fun onUserVideoAvailable(participantId: String, isVideoAvailable: Boolean) {
    CallLogger.logCallState(0, "onUserVideoAvailable, userId: $participantId, isVideoAvailable: $isVideoAvailable")
    // Self is tracked in its own flow, apart from the participant set, so the same camera change
    // is checked against both. The self flow is only written when the flag actually differs.
    if (participantId == store.selfInfoFlow.value.id && store.selfInfoFlow.value.isCameraOpened != isVideoAvailable) {
      store.selfInfoFlow.update { it.copy(isCameraOpened = isVideoAvailable) }
    }
    // A known participant is copied with the new camera flag in place. An unknown id is appended
    // as a new CallParticipantInfo that carries only the id and camera flag, with its other fields
    // at their defaults. For example, the set {A} plus an event for B yields {A, B(camera on)}.
    val existingParticipant = store.participantsFlow.value.find { it.id == participantId }
    if (existingParticipant != null) {
      store.participantsFlow.update { current ->
        current.map { participant ->
          if (participant.id == participantId && participant.isCameraOpened != isVideoAvailable) {
            participant.copy(isCameraOpened = isVideoAvailable)
          } else {
            participant
          }
        }.toCollection(LinkedHashSet())
      }
    } else {
      val newParticipant = CallParticipantInfo(
        id = participantId,
        isCameraOpened = isVideoAvailable
      )
      store.participantsFlow.update { current -> (current + newParticipant).toCollection(LinkedHashSet()) }
    }
  }

  override fun onCallNotConnected(
    callId: String?,
    mediaType: TUICallDefine.MediaType?,
    reason: TUICallDefine.CallEndReason?,
    userId: String?,
    info: TUICallDefine.CallObserverExtraInfo?
  ) {
    CallLogger.logCallState(0, "onCallNotConnected, callId: $callId mediaType: $mediaType reason: $reason userId: $userId info: $info")
    
    val notifier = CallEndedDispatcher(
      callId,
      mediaType,
      reason,
      userId
    )

    store.listenerRegistry.notify(notifier)
    store.release()
  }

  override fun onCallBegin(
    callId: String?,
    mediaType: TUICallDefine.MediaType?,
    info: TUICallDefine.CallObserverExtraInfo?
  ) {
    CallLogger.logCallState(0, "onCallBegin, callId: $callId mediaType: $mediaType info: $info")
    // A null callId becomes an empty string, and so do missing room or group ids. startTime is
    // taken as wall-clock milliseconds at the moment the begin event arrives.
    store.callInfoFlow.update { current ->
      current.copy(
        callId = callId.orEmpty(),
        roomId = info?.roomId?.strRoomId.orEmpty(),
        chatGroupId = info?.chatGroupId.orEmpty(),
        mediaType = CallConverter.toCallMediaType(mediaType),
        startTime = System.currentTimeMillis()
      )
    }
    // Only the entry whose id matches self switches to Accept. The self flow then gets the same
    // status in a separate update.
    store.participantsFlow.update { current ->
      current.map { participant ->
        if (participant.id == store.selfInfoFlow.value.id) {
          participant.copy(status = CallParticipantStatus.Accept)
        } else {
          participant
        }
      }.toCollection(LinkedHashSet())
    }
    store.selfInfoFlow.update { it.copy(status = CallParticipantStatus.Accept) }
    // The timer thread is created once and then reused; a second onCallBegin (a reconnect) replaces
    // the running ticker, so the duration keeps counting once per second.
    if (store.handlerThread == null) {
      store.handlerThread = HandlerThread("call-duration-timer").apply { start() }
      store.handler = Handler(store.handlerThread!!.looper)
    }
    store.handler?.removeCallbacksAndMessages(null)
    store.handler?.post(CallDurationTicker(store))
  }

  override fun onCallMediaTypeChanged(
    oldMediaType: TUICallDefine.MediaType,
    newMediaType: TUICallDefine.MediaType
  ) {
    CallLogger.logCallState(0, "onCallMediaTypeChanged, oldMediaType: $oldMediaType newMediaType: $newMediaType")
    // The media type is rewritten only when the old and new types differ.
    store.callInfoFlow.update { current ->
      if (oldMediaType != newMediaType) {
        current.copy(mediaType = CallConverter.toCallMediaType(newMediaType))
      } else {
        current
      }
    }
  }

  override fun onCallReceived(
    callId: String?,
    callerId: String?,
    calleeIdList: List<String?>?,
    mediaType: TUICallDefine.MediaType?,
    info: TUICallDefine.CallObserverExtraInfo?
  ) {
    CallLogger.logCallState(0, "onCallReceived, callId: $callId callerId: $callerId calleeIdList: $calleeIdList mediaType: $mediaType info: $info")
    // An unknown media type, or a null or empty callee list, drops the event before any focus is
    // taken or state changes.
    if (TUICallDefine.MediaType.Unknown == mediaType || calleeIdList.isNullOrEmpty()) {
      CallLogger.logCallState(2, "mediaType is unknown or calleeIdList is empty")
      return
    }
    // Nine or more callees are rejected, so a list of 8 passes and a list of 9 returns here.
    if (calleeIdList.size >= 9) {
      CallLogger.logCallState(2, "The user is limited to 9. For larger conference calls, try using TUIRoomKit")
      return
    }
    // Device focus is claimed for the call before any participant or self status is updated.
    DeviceStore.shared().setFocus(DeviceFocusOwner.CALL)
    if (!callerId.isNullOrEmpty()) {
      store.updateParticipantStatus(callerId, CallParticipantStatus.Waiting)
    }
    // Each callee id goes through updateParticipantStatus as Waiting, null entries included. The
    // caller was marked first, but only when its id is non-empty.
    calleeIdList.forEach { store.updateParticipantStatus(it, CallParticipantStatus.Waiting) }
    store.selfInfoFlow.update { current -> current.copy(status = CallParticipantStatus.Waiting) }
    // callInfoFlow gets a fresh CallInfo rather than a copy, so any field not set below keeps
    // CallInfo's default instead of a value from an earlier call. Invitee ids drop nulls and
    // duplicates while keeping list order, so [a, null, a, b] becomes {a, b}.
    val callInfo = CallInfo().apply {
      if (!callId.isNullOrEmpty()) {
        this.callId = callId
      }
      if (!callerId.isNullOrEmpty()) {
        this.inviterId = callerId
      }
      if (mediaType != null) {
        this.mediaType = CallConverter.toCallMediaType(mediaType)
      }
      if (info?.roomId != null) {
        this.roomId = info.roomId.strRoomId.orEmpty()
      }
      if (info?.chatGroupId != null) {
        this.chatGroupId = info.chatGroupId
      }
      this.inviteeIds = calleeIdList.filterNotNull().toCollection(LinkedHashSet())
    }
    store.callInfoFlow.value = callInfo
    
    // Listeners are notified only after the call info and all statuses have been stored.
    val notifier = CallReceivedNotifier(
      callId,
      mediaType,
      info
    )
    
    store.listenerRegistry.notify(notifier)
  }

  override fun onUserNoResponse(userId: String?) {
    CallLogger.logCallState(0, "onUserNoResponse, userId: $userId")
    // No-response, reject, line-busy and leave events all remove the user through the same
    // removeParticipant call.
    store.removeParticipant(userId)
  }

  override fun onUserReject(userId: String?) {
    CallLogger.logCallState(0, "onUserReject, userId: $userId")
    store.removeParticipant(userId)
  }

  override fun onUserInviting(userId: String?) {
    CallLogger.logCallState(0, "onUserInviting, userId: $userId")
    store.updateParticipantStatus(userId, CallParticipantStatus.Waiting)
  }

  override fun onUserVoiceVolumeChanged(volumeMap: Map<String?, Int?>?) {
    val volume = volumeMap ?: return
    // The whole volume map is replaced rather than merged. Entries with a null key or a null value
    // are dropped, so {a=30, null=5, b=null} becomes {a=30}.
    store.participantMapFlow.value = volume.entries.filter { it.key != null && it.value != null }.associate { it.key!! to it.value!! }
  }

  override fun onUserNetworkQualityChanged(networkQualityList: List<TUICommonDefine.NetworkQualityInfo>?) {
    if (networkQualityList.isNullOrEmpty()) {
      return
    }
    // Unlike volumes, qualities are merged into the existing map. Users absent from this list keep
    // their last value, and a user listed twice ends with the later entry.
    store.subscriptionMapFlow.update { currentMap ->
      val current = currentMap.toMutableMap()
      networkQualityList.forEach { entry ->
        val userId: String = entry.userId
        val quality: TUICommonDefine.NetworkQuality = entry.quality
        // The when expression maps the seven engine constants one to one onto the API enum, with
        // no else branch.
        val qualityEnum = when (quality) {
          TUICommonDefine.NetworkQuality.UNKNOWN -> NetworkQuality.UNKNOWN
          TUICommonDefine.NetworkQuality.EXCELLENT -> NetworkQuality.EXCELLENT
          TUICommonDefine.NetworkQuality.GOOD -> NetworkQuality.GOOD
          TUICommonDefine.NetworkQuality.POOR -> NetworkQuality.POOR
          TUICommonDefine.NetworkQuality.BAD -> NetworkQuality.BAD
          TUICommonDefine.NetworkQuality.VERY_BAD -> NetworkQuality.VERY_BAD
          TUICommonDefine.NetworkQuality.DOWN -> NetworkQuality.DOWN
        }
        current[userId] = qualityEnum
      }
      current
    }
  }

  override fun onUserLineBusy(userId: String?) {
    CallLogger.logCallState(0, "onUserLineBusy, userId: $userId")
    store.removeParticipant(userId)
  }

  override fun onUserLeave(userId: String?) {
    CallLogger.logCallState(0, "onUserLeave, userId: $userId")
    store.removeParticipant(userId)
  }

  override fun onUserJoin(userId: String?) {
    CallLogger.logCallState(0, "onUserJoin, userId: $userId")
    // Null or empty ids are ignored here, whereas onUserInviting passes its id straight to
    // updateParticipantStatus.
    if (!userId.isNullOrEmpty()) {
      store.updateParticipantStatus(userId, CallParticipantStatus.Accept)
    }
  }

  override fun onUserAudioAvailable(userId: String, isAudioAvailable: Boolean) {
    CallLogger.logCallState(0, "onUserAudioAvailable, userId: $userId, isAudioAvailable: $isAudioAvailable")
    // Audio changes only map over the existing set; unlike the video callback, an unknown user id
    // is not added.
    store.participantsFlow.update { current ->
      current.map { participant ->
        if (participant.id == userId && participant.isMicrophoneOpened != isAudioAvailable) {
          participant.copy(isMicrophoneOpened = isAudioAvailable)
        } else {
          participant
        }
      }.toCollection(LinkedHashSet())
    }
    if (userId == store.selfInfoFlow.value.id && store.selfInfoFlow.value.isMicrophoneOpened != isAudioAvailable) {
      store.selfInfoFlow.update { current -> current.copy(isMicrophoneOpened = isAudioAvailable) }
    }
  }

  override fun onCallEnd(
    callId: String?,
    mediaType: TUICallDefine.MediaType?,
    reason: TUICallDefine.CallEndReason?,
    userId: String?,
    totalTime: Long,
    info: TUICallDefine.CallObserverExtraInfo?
  ) {
    CallLogger.logCallState(0, "onCallEnd, callId: $callId mediaType: $mediaType reason: $reason userId: $userId totalTime: $totalTime info: $info")
    
    // Listeners receive the end event through the registry before release() runs, the same order
    // onCallNotConnected uses.
    val notifier = CallEndedDispatcher(
      callId,
      mediaType,
      reason,
      userId,
    )
    
    store.listenerRegistry.notify(notifier)
    store.release()
  }

  override fun onKickedOffline() {
    CallLogger.logCallState(0, "onKickedOffline")
    // hangup is called with null and then release() runs, the same pair of steps used for an
    // expired user signature.
    store.hangup(null)
    store.release()
  }

  override fun onUserSigExpired() {
    CallLogger.logCallState(0, "onUserSigExpired")
    store.hangup(null)
    store.release()
  }
}
