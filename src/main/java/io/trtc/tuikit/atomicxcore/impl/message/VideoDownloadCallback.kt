/*
 * Follows the video file download for one message. Progress is stored as a percent of totalSize.
 * Success puts the local path into the body's videoPath, then tells the handler. Errors reset
 * progress to 0 and pass the code and description on.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMDownloadCallback
import com.tencent.imsdk.v2.V2TIMElem

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo

internal class VideoDownloadCallback(val repository: MessageListStoreImpl, val message: MessageInfo, val completionHandler: CompletionHandler?, val localPath: String): V2TIMDownloadCallback {
    /**
     * 下载成功
     */
    override fun onSuccess() {
        // The body is updated before onSuccess, so the handler can already read the new videoPath.
        repository.updateMessageBody(message, MessageBodyCopyWithVideoPath(localPath))
        completionHandler?.onSuccess()
    }

    /**
     * 下载进度更新
     *
     * @param progressInfo 进度信息
     */
    override fun onProgress(progressInfo: V2TIMElem.V2ProgressInfo) {
        if (progressInfo.totalSize <= 0) return
        // For example, 3 of 4 MB sent gives 300 / 4 = 75 percent.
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
