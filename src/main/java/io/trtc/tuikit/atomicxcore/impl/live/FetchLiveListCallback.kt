/*
 * Handles the result of a live-list fetch by writing the converted lives and the returned cursor
 * into the store's flows, then completing the optional handler. A non-empty filter makes the page
 * append to the current list, while a null or empty one replaces the whole list. Errors only log
 * and forward the engine code and message.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import kotlinx.coroutines.flow.update

class FetchLiveListCallback(
    private val store: LiveListStoreImpl,
    private val filter: String?,
    private val handler: CompletionHandler?
) : TUILiveListManager.LiveInfoListCallback {
    override fun onSuccess(result: TUILiveListManager.LiveInfoListResult) {
        store.logger.info("fetchLiveList onSuccess")

        val liveInfoList = result.liveInfoList
        val cursor = result.cursor
        // A non-empty filter marks a follow-up page. For example, current IDs {a,b} and page {b,c}
        // append only c.
        val isLoadMore = !filter.isNullOrEmpty()

        if (isLoadMore) {
            val liveList = liveInfoList.map { toLiveInfo(it) }
            if (liveList.isNotEmpty()) {
                val currentLiveList = store.liveListFlow.value
                val currentLiveIds = currentLiveList.map { it.liveID }.toSet()
                // append only lives that are not listed yet
                val newLiveList = liveList.filter { it.liveID !in currentLiveIds }

                if (newLiveList.isNotEmpty()) {
                    store.liveListFlow.update { currentList ->
                        currentList + newLiveList
                    }
                }
            }
        } else {
            store.liveListFlow.value = liveInfoList.map { toLiveInfo(it) }
        }

        // The cursor is stored on both branches, even when nothing new was appended.
        store.cursorFlow.value = cursor
        handler?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error, message: String) {
        store.logger.error("fetchLiveList onError: $error, $message")
        handler?.onFailure(error.value, message)
    }
}
