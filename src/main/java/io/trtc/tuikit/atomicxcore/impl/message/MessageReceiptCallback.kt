/*
 * Copies read receipts onto the stored messages they refer to by msgID. Failures are only printed,
 * and no handler is called.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessageReceipt
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.message.MessageReceipt
import kotlinx.coroutines.flow.update

internal class MessageReceiptCallback(
    private val store: MessageListStoreImpl,
) : V2TIMValueCallback<@JvmSuppressWildcards List<V2TIMMessageReceipt>> {

    override fun onError(code: Int, desc: String?) {
        println("[MessageListStore] Failed to get message read receipts: code=$code, desc=${desc ?: ""}")
    }

    override fun onSuccess(receipts: List<V2TIMMessageReceipt>?) {
        // A null or empty list changes nothing.
        if (receipts.isNullOrEmpty()) return

        // Receipts are indexed by msgID so each message needs only a map lookup. Receipts without
        // an ID are dropped, and for a repeated ID toMap keeps the last one.
        val receiptMap = receipts
            .mapNotNull { receipt ->
                receipt.msgID?.let { it to receipt }
            }
            .toMap()

        store.messageListFlow.update { messages ->
            messages.map { message ->
                val receipt = message.msgID?.let { receiptMap[it] }
                // A matched receipt replaces any earlier receipt in full, and a message with no
                // match keeps the one it has.
                if (receipt != null) {
                    message.copy(
                        receipt = MessageReceipt(
                            isPeerRead = receipt.isPeerRead,
                            readCount = receipt.readCount.toInt(),
                            unreadCount = receipt.unreadCount.toInt()
                        )
                    )
                } else {
                    message
                }
            }
        }
    }
}
