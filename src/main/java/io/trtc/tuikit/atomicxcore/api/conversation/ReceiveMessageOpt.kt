/*
 * Enumerates message-receiving options, each tied to an integer code that parse maps back to an
 * entry.
 */
package io.trtc.tuikit.atomicxcore.api.conversation

enum class ReceiveMessageOpt(val value: Int) {
    RECEIVE(0),
    NOT_RECEIVE(1),
    NOT_NOTIFY(2),
    NOT_NOTIFY_EXCEPT_MENTION(3),
    NOT_RECEIVE_EXCEPT_MENTION(4);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        /**
         * Any code outside 0–4, for example 9, yields RECEIVE.
         */
        @JvmStatic
        fun parse(value: Int): ReceiveMessageOpt = valueMap[value] ?: RECEIVE
    }
}
