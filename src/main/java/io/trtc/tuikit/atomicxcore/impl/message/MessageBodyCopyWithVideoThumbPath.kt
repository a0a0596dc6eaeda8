package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.MessageBody

/**
 * Returns a copy of the body with videoSnapshotPath set to the given value. It is used after the
 * thumbnail downloads.
 */
internal class MessageBodyCopyWithVideoThumbPath(private val value: String): Function1<MessageBody, MessageBody> {
    override fun invoke(messageBodyCopy: MessageBody): MessageBody =
        messageBodyCopy.copy(videoSnapshotPath = value)
}
