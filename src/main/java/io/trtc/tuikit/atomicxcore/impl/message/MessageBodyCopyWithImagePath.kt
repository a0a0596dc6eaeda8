package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.MessageBody

/**
 * Returns a copy of the body with thumbImagePath set to the given value. The image callback uses it
 * after a successful download.
 */
internal class MessageBodyCopyWithImagePath(private val value: String): Function1<MessageBody, MessageBody> {
    override fun invoke(messageBodyCopy: MessageBody): MessageBody =
        messageBodyCopy.copy(thumbImagePath = value)
}
