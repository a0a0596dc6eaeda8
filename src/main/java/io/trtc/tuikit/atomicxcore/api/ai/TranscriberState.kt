/*
 * Holds the current list of transcribed messages as an observable StateFlow.
 */
package io.trtc.tuikit.atomicxcore.api.ai

import kotlinx.coroutines.flow.StateFlow

data class TranscriberState(
    val realtimeMessageList: StateFlow<List<TranscriberMessage>>
)
