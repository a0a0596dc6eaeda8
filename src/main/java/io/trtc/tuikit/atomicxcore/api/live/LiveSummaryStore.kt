package io.trtc.tuikit.atomicxcore.api.live

import io.trtc.tuikit.atomicxcore.impl.live.LiveStoreFactory

import kotlin.jvm.JvmStatic

/**
 * LiveSummaryStore - Session statistics store.
 *
 * Exposes the accumulated live stream metrics as reactive state via
 * [LiveSummaryStore.liveSummaryState].
 *
 * Retrieved by room through [LiveSummaryStore.create]`(liveID)`.
 */
abstract class LiveSummaryStore {

    /** Accumulated session statistics (reactive state). */
    abstract val liveSummaryState: LiveSummaryState

    /**
     * Like LiveSeatStore, this store is obtained per room through the shared factory rather than
     * constructed directly.
     */
    companion object {
        /**
         * Create a LiveSummaryStore for the given room.
         *
         * @param liveID target room ID
         * @return LiveSummaryStore instance
         */
        @JvmStatic
        fun create(liveID: String): LiveSummaryStore {
            // Lookup is keyed by liveID and by the LiveSummaryStore type, so each room's summary
            // is separate from its seat store.
            return LiveStoreFactory.instance.getStore<LiveSummaryStore>(liveID)
        }
    }
}
