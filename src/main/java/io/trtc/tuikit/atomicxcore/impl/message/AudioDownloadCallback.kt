package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMDownloadCallback
import com.tencent.imsdk.v2.V2TIMElem

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo

/**
 * Download listener for the audio file. It sets soundPath on success, reports progress while
 * running, and resets progress to 0 on error.
 */
internal class AudioDownloadCallback(val repository: MessageListStoreImpl, val message: MessageInfo, val completionHandler: CompletionHandler?, val localPath: String): V2TIMDownloadCallback {
    /**
     * 下载成功
     */
    override fun onSuccess() {
        // The body is updated before the handler is notified of success.
        repository.updateMessageBody(message, MessageBodyCopyWithAudioPath(localPath))
        completionHandler?.onSuccess()
    }

    /**
     * 下载进度更新
     *
     * @param progressInfo 进度信息
     */
    override fun onProgress(progressInfo: V2TIMElem.V2ProgressInfo) {
        if (progressInfo.totalSize <= 0) return
        // For example, 100 of 400 bytes gives 10000 / 400 = 25 percent.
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
        // Progress drops to 0 so the message no longer shows an active download.
        repository.updateMessageProgress(this.message.msgID, 0)
        completionHandler?.onFailure(code, desc)
    }
}
