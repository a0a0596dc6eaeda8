/*
 * Follows one message's file download. Progress reaches the store as a whole percent. On success,
 * the local path is written into the body's filePath before the handler is told. On failure,
 * progress is reset to 0 and the SDK's code and description are passed to the handler.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMDownloadCallback
import com.tencent.imsdk.v2.V2TIMElem

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo

internal class LocalPathDownloadCallback(val repository: MessageListStoreImpl, val message: MessageInfo, val completionHandler: CompletionHandler?, val localPath: String): V2TIMDownloadCallback {
    /**
     * 下载成功
     */
    override fun onSuccess() {
        repository.updateMessageBody(message, MessageBodyCopyWithLocalPath(localPath))
        completionHandler?.onSuccess()
    }

    /**
     * 下载进度更新
     *
     * @param progressInfo 进度信息
     */
    override fun onProgress(progressInfo: V2TIMElem.V2ProgressInfo) {
        // A total of 0 or less would make the division below fail, so such updates are dropped.
        if (progressInfo.totalSize <= 0) return
        // Multiplying before dividing keeps the integer result accurate: 512 of 2048 bytes gives
        // 51200 / 2048 = 25.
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
        repository.updateMessageProgress(this.message.msgID, 0)
        completionHandler?.onFailure(code, desc)
    }
}
