/*
 * Follows the original image download for one message. Each progress report becomes a percent in
 * the store. Success writes the local path into originalImagePath and then notifies the handler.
 * Failure resets progress to 0 and forwards the error.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMDownloadCallback
import com.tencent.imsdk.v2.V2TIMElem

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo

internal class OriginalImageDownloadCallback(val repository: MessageListStoreImpl, val message: MessageInfo, val completionHandler: CompletionHandler?, val localPath: String): V2TIMDownloadCallback {
    /**
     * 下载成功
     */
    override fun onSuccess() {
        repository.updateMessageBody(message, MessageBodyCopyWithOriginalImagePath(localPath))
        completionHandler?.onSuccess()
    }

    /**
     * 下载进度更新
     *
     * @param progressInfo 进度信息
     */
    override fun onProgress(progressInfo: V2TIMElem.V2ProgressInfo) {
        // Reports with no positive total are skipped, which avoids dividing by zero.
        if (progressInfo.totalSize <= 0) return
        // Integer division truncates: 999 of 1000 bytes gives 99, not 100.
        val progressPercent =
            (progressInfo.currentSize * 100 / progressInfo.totalSize).toInt()
        repository.updateMessageProgress(this.message.msgID, progressPercent)
    }

    /**
     * 下载失败
     *
     * @param code 错误码
     * @param desc 错误描述
     */
    override fun onError(code: Int, desc: String) {
        // Progress is reset before the handler runs, so the handler sees the progress already at
        // 0.
        repository.updateMessageProgress(this.message.msgID, 0)
        completionHandler?.onFailure(code, desc)
    }
}
