package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMDownloadCallback
import com.tencent.imsdk.v2.V2TIMElem

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo

/**
 * Download listener for the image file. It records thumbImagePath when the download finishes and clears
 * progress when it fails.
 */
internal class ImageDownloadCallback(val repository: MessageListStoreImpl, val message: MessageInfo, val completionHandler: CompletionHandler?, val localPath: String): V2TIMDownloadCallback {
    /**
     * 下载成功
     */
    override fun onSuccess() {
        // The stored message is updated before the handler is notified of success.
        repository.updateMessageBody(message, MessageBodyCopyWithImagePath(localPath))
        completionHandler?.onSuccess()
    }

    /**
     * 下载进度更新
     *
     * @param progressInfo 进度信息
     */
    override fun onProgress(progressInfo: V2TIMElem.V2ProgressInfo) {
        if (progressInfo.totalSize <= 0) return
        // The value is a percentage. For example, 750 of 1000 bytes gives 75000 / 1000 = 75.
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
        // Progress is reset to 0 before the failure is passed on to the handler.
        repository.updateMessageProgress(this.message.msgID, 0)
        completionHandler?.onFailure(code, desc)
    }
}
