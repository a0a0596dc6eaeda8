package io.trtc.tuikit.atomicxcore.impl.view.live

import io.trtc.tuikit.atomicxcore.api.live.LiveListStore

/**
 * Coroutine body that synchronizes state from the LiveListStore.
 */
internal class LiveListSyncLambda(
    private val outer: LiveStateSynchronizer,
    private val store: LiveListStore
) {
    /**
     * This suspends for as long as collectCurrentLive keeps collecting from the given store.
     */
    suspend fun run() {
        outer.collectCurrentLive(store)
    }
}
