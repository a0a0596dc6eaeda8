/*
 * Builds a body from the given one by calling copy with originalImagePath set to the stored value.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.MessageBody

internal class MessageBodyCopyWithOriginalImagePath(private val value: String): Function1<MessageBody, MessageBody> {
    override fun invoke(messageBodyCopy: MessageBody): MessageBody =
        messageBodyCopy.copy(originalImagePath = value)
}
