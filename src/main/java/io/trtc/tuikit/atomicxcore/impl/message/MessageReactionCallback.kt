/*
 * Maps reaction results onto the matching messages in the store. For each matched message it
 * replaces the reaction list with converted MessageReaction values, then reports success. A
 * message with no result, or whose result has a null reaction list, keeps its current reactions.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessageReactionResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import io.trtc.tuikit.atomicxcore.api.message.MessageReaction
import kotlinx.coroutines.flow.update

internal class MessageReactionCallback(
    private val handler: CompletionHandler?,
    private val store: MessageListStoreImpl,
) : V2TIMValueCallback<List<V2TIMMessageReactionResult>> {
    override fun onSuccess(results: List<V2TIMMessageReactionResult>?) {
        if (results != null) {
            store.messageListFlow.update { messages ->
                messages.map { message ->
                    val result = results.find { it.messageID == message.msgID }
                    if (result != null && result.reactionList != null) {
                        // A null reactionID or userID becomes an empty string, and a null partial
                        // user list becomes an empty list. Nickname, avatar and birthday are
                        // copied as they are.
                        val reactions = result.reactionList.map { reaction ->
                            MessageReaction(
                                reactionID = reaction.reactionID ?: "",
                                totalUserCount = reaction.totalUserCount,
                                partialUserList = reaction.partialUserList?.map {
                                    UserProfile(userID = it.userID ?: "", nickname = it.nickName, avatarURL = it.faceUrl
                                    ).apply {
                                        birthday = it.birthday
                                    }
                                } ?: emptyList(),
                                reactedByMyself = reaction.reactedByMyself,
                            )
                        }
                        message.copy(
                            reactionList = reactions
                        )
                    } else {
                        message
                    }
                }
            }
        }
        // Success is reported even when results is null, and in that case the store is not
        // touched.
        handler?.onSuccess()
    }

    override fun onError(code: Int, desc: String?) {
        handler?.onFailure(code, desc ?: "")
    }
}
