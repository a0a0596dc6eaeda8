package io.trtc.tuikit.atomicxcore.api.conversation

/**
 * Conversation type enumeration
 * Indicates the type of a conversation.
 */
enum class ConversationType(val value: Int) {
    /** Unknown type */
    UNKNOWN(0),
    /** C2C conversation */
    C2C(1),
    /** Group conversation */
    GROUP(2);

    companion object {
        /**
         * Built once from the enum constants; keys must stay unique or associateBy keeps the last
         * entry.
         */
        private val valueMap = ConversationType.values().associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): ConversationType? {
            // Returns null for an unmapped value such as 5 rather than UNKNOWN.
            return valueMap[value]
        }
    }
}
