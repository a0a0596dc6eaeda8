/*
 * Launches the picture-in-picture view's collectors as children of one supervisorScope, so a
 * failure in one child leaves the others running.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call.pip

import io.trtc.tuikit.atomicxcore.api.call.CallInfo
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.view.CallInfoProvider
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

internal class PipSupervisorLambda(@JvmField val outer: CallPipView) {

    /**
     * Suspends until every launched collector ends.
     */
    suspend operator fun invoke() {
        supervisorScope {
            launch {
                with(outer) { collectSelfInfo() }
            }
            launch {
                with(outer) { collectActiveCall() }
            }
            // Speaker volumes are only collected for multi-party calls: several invitees or a group chat.
            val inviteeCount = (CallInfoProvider.getActiveCall(CallStore) as CallInfo).inviteeIds.size
            val chatGroupId = (CallInfoProvider.getActiveCall(CallStore) as CallInfo).chatGroupId
            // Example: two invitees, or one invitee with a non-empty chatGroupId, launches the
            // volume collector; one invitee and an empty chatGroupId skips it.
            if (inviteeCount > 1 || chatGroupId.isNotEmpty()) {
                launch {
                    with(outer) { collectSpeakerVolumes() }
                }
            }
        }
    }
}
