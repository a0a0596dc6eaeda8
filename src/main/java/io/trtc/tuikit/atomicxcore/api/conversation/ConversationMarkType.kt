/*
 * Maps each conversation mark to its V2TIMConversation numeric constant and converts SDK mark
 * lists back into these constants.
 */
package io.trtc.tuikit.atomicxcore.api.conversation

import com.tencent.imsdk.v2.V2TIMConversation

enum class ConversationMarkType(
    val value: Long
) {
    STAR(V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_STAR),
    UNREAD(V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_UNREAD),
    FOLD(V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_FOLD),
    HIDE(V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_HIDE);

    companion object {
        @JvmStatic
        fun parseList(sdkMarkList: List<Long>): List<ConversationMarkType> {
            val markList = mutableListOf<ConversationMarkType>()
            // Values matching no constant are dropped, and duplicates are kept, so an SDK list of
            // STAR, an unknown value and STAR yields STAR, STAR.
            for (mark in sdkMarkList) {
                when (mark.toLong()) {
                    STAR.value -> markList.add(STAR)
                    UNREAD.value -> markList.add(UNREAD)
                    FOLD.value -> markList.add(FOLD)
                    HIDE.value -> markList.add(HIDE)
                }
            }
            return markList
        }
    }
}
