package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.MessageBody

/**
 * Returns a copy of the body with soundPath set to the given value. It is applied after the audio
 * file downloads.
 */
internal class MessageBodyCopyWithAudioPath(private val value: String): Function1<MessageBody, MessageBody> {
    override fun invoke(messageBodyCopy: MessageBody): MessageBody =
        messageBodyCopy.copy(soundPath = value)
}
