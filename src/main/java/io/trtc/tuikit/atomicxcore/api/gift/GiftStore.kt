/*
 * Abstract gift API for one live room, offering gift state, listener registration and operations
 * that report through an optional completion handler; instances come from create, which asks the
 * shared live store provider for that room's store.
 */
package io.trtc.tuikit.atomicxcore.api.gift

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.live.LiveStoreProvider

abstract class GiftStore {

    abstract val giftState: GiftState

    abstract fun addGiftListener(listener: GiftListener)

    abstract fun removeGiftListener(listener: GiftListener)

    /**
     * The completion handler is nullable, so a caller may send without waiting for the result.
     */
    abstract fun sendGift(giftID: String, count: Int, completion: CompletionHandler?)

    abstract fun refreshUsableGifts(completion: CompletionHandler?)

    abstract fun setLanguage(language: String)

    companion object {
        // One store per live room, cached by the shared provider.
        @JvmStatic
        fun create(liveID: String): GiftStore = LiveStoreProvider.getLiveStore().getStore(liveID)
    }
}
