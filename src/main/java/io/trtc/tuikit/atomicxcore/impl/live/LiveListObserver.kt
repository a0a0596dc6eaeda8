/*
 * Merges engine change notices into the store. The current live in liveInfoFlow and the matching
 * entry in liveListFlow are both merged with LiveListStoreImpl.mergeLiveInfo, using the modify
 * flags.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import kotlinx.coroutines.flow.update

class LiveListObserver(val liveListStore: LiveListStoreImpl) : TUILiveListManager.Observer() {
    override fun onLiveInfoChanged(liveInfo: TUILiveListManager.LiveInfo, modifyFlagList: MutableList<TUILiveListManager.LiveModifyFlag>) {
        liveListStore.logger.sendLog(0, "onLiveInfoChanged: $liveInfo, $modifyFlagList")
        val updatedLiveInfo = toLiveInfo(liveInfo)
        val currentLiveInfo = liveListStore.liveInfoFlow.value

        // The current live changes only when its ID matches the changed one.
        if (updatedLiveInfo.liveID == currentLiveInfo.liveID) {
            liveListStore.liveInfoFlow.update {
                LiveListStoreImpl.mergeLiveInfo(it, updatedLiveInfo, modifyFlagList)
            }
        }

        val index = liveListStore.liveListFlow.value.indexOfFirst { it.liveID == updatedLiveInfo.liveID }
        // A live that is not in the list ends processing once the current live has been handled.
        if (index == -1) return

        // Copies the list and replaces one entry, so the flow gets a new list instance.
        val list = liveListStore.liveListFlow.value.toMutableList()
        list[index] = LiveListStoreImpl.mergeLiveInfo(liveListStore.liveListFlow.value[index], updatedLiveInfo, modifyFlagList)
        liveListStore.liveListFlow.value = list
    }
}
