package io.trtc.tuikit.atomicxcore.impl.view.call

import io.trtc.tuikit.atomicxcore.api.call.CallStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.launchCallJobs(host: CallParticipantView) {
    // A view showing the local user runs three self and member jobs; any other view runs only the
    // participant refresh.
    if (CallStore.shared.observerState.selfInfo.value.id == host.participantInfo.id) {
        launch { host.selfParticipantJob() }
        launch { host.participantListJob() }
        launch { host.callMemberJob() }
    } else {
        launch { host.refreshParticipantsLambda() }
    }
    // Volume and network observers run for both branches.
    launch { host.refreshLayoutLambda() }
    launch { host.observeStateLambda() }
}
