/*
 * Declares the abstract live-list API. Callers obtain an implementation through shared(), observe
 * it through the liveState flows or registered listeners, and issue queries and live actions.
 * Results of those calls arrive through optional completion handlers, which may be passed as null.
 */
package io.trtc.tuikit.atomicxcore.api.live

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.live.LiveStoreFactory

abstract class LiveListStore {

    companion object {
        /**
         * Returns the shared LiveListStore instance.
         */
        @JvmStatic
        fun shared(): LiveListStore = LiveStoreFactory.instance.getStore<LiveListStore>("")
    }

    abstract fun queryMetaData(keys: List<String?>, completion: MetaDataCompletionHandler?)

    /**
     * These are StateFlows, so collectors always read a current value rather than waiting for an
     * event.
     */
    abstract val liveState: LiveListState

    abstract fun addLiveListListener(listener: LiveListListener)

    abstract fun removeLiveListListener(listener: LiveListListener)

    abstract fun fetchLiveList(cursor: String?, count: Int, completion: CompletionHandler?)

    abstract fun fetchLiveInfo(liveID: String, completion: LiveInfoCompletionHandler?)

    abstract fun createLive(liveInfo: LiveInfo, completion: LiveInfoCompletionHandler?)

    abstract fun updateLiveInfo(
        liveInfo: LiveInfo,
        modifyFlagList: List<LiveInfo.ModifyFlag>,
        completion: CompletionHandler?
    )

    abstract fun joinLive(liveID: String?, completion: LiveInfoCompletionHandler?)

    abstract fun leaveLive(completion: CompletionHandler?)

    abstract fun endLive(completion: StopLiveCompletionHandler?)

    abstract fun updateLiveMetaData(metaData: HashMap<String, String>, completion: CompletionHandler?)

    abstract fun reset()
}
