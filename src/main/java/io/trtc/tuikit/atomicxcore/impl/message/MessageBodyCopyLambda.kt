/*
 * Function object that returns copy(text = value) of the given MessageBody, so the text becomes
 * the captured string.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.MessageBody

internal class MessageBodyCopyLambda(private val value: String) : (MessageBody) -> MessageBody {

    override fun invoke(messageBodyCopy: MessageBody): MessageBody {
        var currentMessageBodyCopy = messageBodyCopy
        currentMessageBodyCopy = currentMessageBodyCopy.copy(text = value)
        return currentMessageBodyCopy
    }
}
