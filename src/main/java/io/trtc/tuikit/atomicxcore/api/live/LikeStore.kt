/*
 * Abstract like store for a live room, resolved by live ID through create; likeState exposes the
 * count.
 */
package io.trtc.tuikit.atomicxcore.api.live

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.live.LiveStoreProvider

abstract class LikeStore {

    companion object {
        @JvmStatic
        fun create(liveID: String): LikeStore {
            return LiveStoreProvider.getLiveStore().getStore<LikeStore>(liveID)
        }
    }

    abstract val likeState: LikeState

    /**
     * Because completion follows count without a default, Kotlin callers must name completion to
     * keep count at 1.
     */
    abstract fun sendLike(count: Int = 1, completion: CompletionHandler?)

    abstract fun addLikeListener(listener: LikeListener?)

    abstract fun removeLikeListener(listener: LikeListener?)
}
