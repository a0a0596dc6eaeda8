/*
 * Chains an update: after a successful stop it starts the transcriber with the new config, and
 * after a failed stop it fails and clears the pending update handler.
 */
package io.trtc.tuikit.atomicxcore.impl.ai

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.ai.TranscriberConfig

internal class RestartCallback(
    private val store: AITranscriberStoreImpl,
    private val config: TranscriberConfig
) : CompletionHandler {
    override fun onSuccess() {
        store.startRealtimeTranscriber(config, null)
    }

    override fun onFailure(code: Int, desc: String) {
        store.updateCallback?.onFailure(code, desc)
        store.updateCallback = null
    }
}
