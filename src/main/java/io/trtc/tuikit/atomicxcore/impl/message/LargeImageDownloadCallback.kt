/*
 * Tracks a large-image download for one message, writing progress and the final path into
 * MessageListStoreImpl and passing the result to the caller.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMDownloadCallback
import com.tencent.imsdk.v2.V2TIMElem
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo

/**
 * Download listener for the large image. It records largeImagePath on success and resets progress
 * to 0 on error.
 */
internal class LargeImageDownloadCallback(val repository: MessageListStoreImpl, val message: MessageInfo, val completionHandler: CompletionHandler?, val localPath: String): V2TIMDownloadCallback {
    /**
     * Path first, then the caller, so the message already holds the path when the caller learns of
     * success.
     */
    override fun onSuccess() {
        repository.updateMessageBody(message) { it.copy(largeImagePath = localPath) }
        completionHandler?.onSuccess()
    }

    override fun onProgress(progressInfo: V2TIMElem.V2ProgressInfo) {
        if (progressInfo.totalSize <= 0) return
        // Skips a size of 0 or less to avoid dividing by zero. Example: 512 of 2048 bytes → 51200
        // / 2048 = 25.
        repository.updateMessageProgress(message.msgID, (progressInfo.currentSize * 100 / progressInfo.totalSize).toInt())
    }

    /**
     * Progress goes back to 0, so a failed download does not keep showing a partial value.
     */
    override fun onError(code: Int, desc: String) {
        repository.updateMessageProgress(message.msgID, 0)
        completionHandler?.onFailure(code, desc)
    }
}
