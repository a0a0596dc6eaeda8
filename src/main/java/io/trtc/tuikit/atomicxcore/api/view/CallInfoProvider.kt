package io.trtc.tuikit.atomicxcore.api.view

import io.trtc.tuikit.atomicxcore.api.call.CallInfo
import io.trtc.tuikit.atomicxcore.api.call.CallStore

/**
 * The active call of CallStore.shared, as the call views and the hybrid bridge read it.
 */
internal object CallInfoProvider {
    /**
     * Takes the companion so callers pass CallStore itself. It returns the value at the moment of
     * the call, not a stream.
     */
    fun getActiveCall(store: CallStore.Companion): CallInfo = store.shared.observerState.activeCall.value
}
