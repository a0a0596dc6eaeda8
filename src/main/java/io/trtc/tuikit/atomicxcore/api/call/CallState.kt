/*
 * Groups call state into StateFlow properties, so collectors read the current active call, history
 * cursor, participants, speaker volumes and network qualities and then see later updates.
 */
package io.trtc.tuikit.atomicxcore.api.call

import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality
import kotlinx.coroutines.flow.StateFlow

data class CallState(
    var activeCall: StateFlow<CallInfo>,
    var recentCalls: StateFlow<LinkedHashSet<CallInfo>>,
    var cursor: StateFlow<String>,
    var selfInfo: StateFlow<CallParticipantInfo>,
    var allParticipants: StateFlow<LinkedHashSet<CallParticipantInfo>>,
    var speakerVolumes: StateFlow<Map<String, Int>>,
    var networkQualities: StateFlow<Map<String, NetworkQuality>>,
)
