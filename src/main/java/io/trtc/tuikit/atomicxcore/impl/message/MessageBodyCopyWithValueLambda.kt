/*
 * Function object mapping a MessageBody to its copy(text = value), replacing the body's text with
 * the captured string; it behaves like MessageBodyCopyLambda.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.MessageBody

internal class MessageBodyCopyWithValueLambda(private val value: String) : (MessageBody) -> MessageBody {

    override fun invoke(messageBodyCopy: MessageBody): MessageBody {
        var currentMessageBodyCopy = messageBodyCopy
        currentMessageBodyCopy = currentMessageBodyCopy.copy(text = value)
        return currentMessageBodyCopy
    }
}
