package io.trtc.tuikit.atomicxcore.impl.view.call

import io.trtc.tuikit.atomicxcore.api.call.CallStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.launchCallJobs(host: CallParticipantView) {
    // A view showing the local user follows selfInfo and the local camera and microphone; any
    // other view follows only its entry in the participant list.
    if (CallStore.shared.observerState.selfInfo.value.id == host.participantInfo.id) {
        launch { host.observeSelfInfo() }
        launch { host.observeCameraStatus() }
        launch { host.observeMicrophoneStatus() }
    } else {
        launch { host.refreshParticipantsLambda() }
    }
    // Volume and network observers run for both branches.
    launch { host.refreshLayoutLambda() }
    launch { host.observeStateLambda() }
}
