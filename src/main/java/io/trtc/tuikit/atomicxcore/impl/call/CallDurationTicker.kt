/*
 * Advances the call duration by one per run, then reposts itself on the store's handler one second
 * later.
 */
package io.trtc.tuikit.atomicxcore.impl.call

import kotlinx.coroutines.flow.update

internal class CallDurationTicker(private val store: CallStoreImpl) : Runnable {
    override fun run() {
        store.callInfoFlow.update {
            it.copy(duration = it.duration + 1)
        }
        store.handler?.postDelayed(this, 1000)
    }
}
