/*
 * Stores a page of reaction users in the action store. It saves the next cursor, converts the user
 * info into UserProfile values, and fills or extends the reactions list. It then sets the has-more
 * flag from the finished marker and reports success.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessageReactionUserResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.login.UserProfile

/**
 * One page of a reaction's users; a further page (append) adds to the list, a first page replaces it.
 */
internal class ReactionUserListCallback(
    private val readStore: MessageActionStoreImpl,
    private val handler: CompletionHandler?,
    private val append: Boolean = false,
) : V2TIMValueCallback<V2TIMMessageReactionUserResult> {

    override fun onSuccess(result: V2TIMMessageReactionUserResult?) {
        if (result != null) {
            // The cursor from this page overwrites any cursor stored earlier.
            readStore.reactionUserNextSeq = result.nextSeq
            // A null userID becomes an empty string, and a null user list becomes empty, which on
            // a first page clears the list.
            val users = result.userInfoList?.map {
                UserProfile(
                    userID = it.userID ?: "",
                    nickname = it.nickName,
                    avatarURL = it.faceUrl
                ).apply {
                    birthday = it.birthday
                }
            } ?: emptyList()
            readStore.reactions.value = if (append) readStore.reactions.value + users else users
            // More users remain until the SDK marks the result as finished.
            readStore.hasMoreReactionUsers.value = !result.getIsFinished()
            handler?.onSuccess()
        } else {
            // A null result is reported as failure 6017 and leaves the store as it was.
            handler?.onFailure(6017, "Result is null")
        }
    }

    override fun onError(code: Int, desc: String?) {
        handler?.onFailure(code, desc ?: "")
    }
}
