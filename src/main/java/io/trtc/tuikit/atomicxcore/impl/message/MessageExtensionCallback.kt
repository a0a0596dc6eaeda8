/*
 * Writes the fetched extension list onto the stored message whose msgID matches info and leaves
 * the other messages as they are. Failures are only printed.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessageExtension
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.message.MessageExtension
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import kotlinx.coroutines.flow.update

internal class MessageExtensionCallback(
    private val info: MessageInfo,
    private val store: MessageListStoreImpl,
) : V2TIMValueCallback<@JvmSuppressWildcards List<V2TIMMessageExtension>> {

    override fun onError(code: Int, desc: String?) {
        println("[MessageListStore] Failed to get message extensions: code=$code, desc=${desc ?: ""}")
    }

    override fun onSuccess(extensions: List<V2TIMMessageExtension>?) {
        // With no msgID, no stored message can be matched, so the result is dropped.
        val targetMsgId = info.msgID ?: return
        store.messageListFlow.update { messages ->
            messages.map { message ->
                if (message.msgID != targetMsgId) return@map message
                // A null result gives the message an empty extension list and does not keep the
                // old entries. Each SDK extension's key and value are copied into a new
                // MessageExtension.
                val newExtensionList = extensions?.filterIsInstance<V2TIMMessageExtension>()?.map { ext ->
                    MessageExtension().apply {
                        this.extensionKey = ext.extensionKey
                        this.extensionValue = ext.extensionValue
                    }
                } ?: emptyList()

                message.copy(
                    extensionList = newExtensionList
                )
            }
        }
    }
}
