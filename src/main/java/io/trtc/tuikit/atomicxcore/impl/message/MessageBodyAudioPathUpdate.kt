package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.MessageBody

/**
 * Returns a copy of the body with only soundPath replaced.
 */
internal class MessageBodyAudioPathUpdate(private val value: String): Function1<MessageBody, MessageBody> {
    override fun invoke(messageBodyCopy: MessageBody): MessageBody =
        messageBodyCopy.copy(soundPath = value)
}
