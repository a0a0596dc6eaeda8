package io.trtc.tuikit.atomicxcore.api.barrage

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.live.LiveStoreProvider
import kotlin.jvm.JvmStatic

/**
 * Instances are obtained only through create, never constructed directly. Each store is scoped to
 * one live room.
 */
abstract class BarrageStore {
    /**
     * Barrage store state
     *
     * @see BarrageState
     */
    abstract val barrageState: BarrageState

    /**
     * Send plain text barrage message
     *
     * @param text Barrage text content
     * @param extensionInfo Extension information
     * @param completion Completion callback
     *
     * @see CompletionHandler
     */
    abstract fun sendTextMessage(
        text: String?,
        extensionInfo: Map<String, String>?,
        completion: CompletionHandler?
    )

    /**
     * Send custom message
     *
     * @param businessID Business identifier to identify message type
     * @param data Custom message payload
     * @param completion Completion callback
     *
     * @see CompletionHandler
     */
    abstract fun sendCustomMessage(
        businessID: String?,
        data: String?,
        completion: CompletionHandler?
    )

    /**
     * Append a local tip message to the barrage list
     *
     * @param message The local barrage to append to the message list.
     */
    abstract fun appendLocalTip(message: Barrage)

    /**
     * Lookup goes through the shared live store provider rather than building a new object.
     */
    companion object {
        /**
         * Create BarrageStore instance
         *
         * @param liveID Room ID
         * @return BarrageStore instance
         *
         * @see BarrageStore
         */
        @JvmStatic
        fun create(liveID: String): BarrageStore {
            // The store is resolved by liveID from the provider, so calls with the same liveID go
            // to that provider's lookup for the same room. An empty liveID is passed through
            // unchanged.
            return LiveStoreProvider.getLiveStore().getStore<BarrageStore>(liveID)
        }
    }
}
