package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMDownloadCallback
import com.tencent.imsdk.v2.V2TIMElem
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo

/// Message download callback
internal class MessageDownloadCallback(
    private val store: MessageListStoreImpl,
    private val message: MessageInfo,
    private val handler: CompletionHandler?,
    private val localPath: String
) : V2TIMDownloadCallback {
    
    /**
     * The local path is written into filePath before the handler is told of success.
     */
    override fun onSuccess() {
        store.updateMessageBody(message) { it.copy(filePath = localPath) }
        handler?.onSuccess()
    }
    
    override fun onError(code: Int, desc: String) {
        // Progress is reset to 0 so a failed download does not show partial progress.
        store.updateMessageProgress(message.msgID, 0)
        handler?.onFailure(code, desc)
    }
    
    override fun onProgress(progressInfo: V2TIMElem.V2ProgressInfo) {
        // Integer percent, e.g. 512 of 2048 bytes gives 25; a totalSize of 0 (size not yet
        // known) is skipped.
        if (progressInfo.totalSize <= 0) return
        val progress = (progressInfo.currentSize * 100 / progressInfo.totalSize).toInt()
        store.updateMessageProgress(message.msgID, progress)
    }
}
