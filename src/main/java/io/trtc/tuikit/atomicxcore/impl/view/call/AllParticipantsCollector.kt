package io.trtc.tuikit.atomicxcore.impl.view.call

import io.trtc.tuikit.atomicxcore.api.call.CallParticipantInfo
import kotlinx.coroutines.flow.FlowCollector

/**
 * Copies this participant's entry of the call's participant list (status, name, remark, camera and
 * microphone) into the view, then redraws. A list without the entry leaves the view as it is.
 */
internal class AllParticipantsCollector(
    private val view: CallParticipantView,
) : FlowCollector<LinkedHashSet<CallParticipantInfo>> {

    /**
     * Matches by id and updates the view's own info in place, keeping any fields not copied below.
     */
    override suspend fun emit(value: LinkedHashSet<CallParticipantInfo>) {
        val info = value.find { it.id == view.participantInfo.id } ?: return
        view.participantInfo.status = info.status
        view.participantInfo.name = info.name
        view.participantInfo.remark = info.remark
        view.participantInfo.isCameraOpened = info.isCameraOpened
        view.participantInfo.isMicrophoneOpened = info.isMicrophoneOpened
        // Redraws once, after every field is set.
        view.refreshParticipantState()
    }
}
