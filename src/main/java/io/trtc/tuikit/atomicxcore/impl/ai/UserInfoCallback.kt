/*
 * Completes a nickname lookup for one speaker: a nickname that is found goes into the store's
 * cache and onto every message from that speaker already in the list.
 */
package io.trtc.tuikit.atomicxcore.impl.ai

import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlinx.coroutines.flow.update

internal class UserInfoCallback(
    private val store: AITranscriberStoreImpl,
    private val speakerUserId: String
) : V2TIMValueCallback<List<V2TIMUserFullInfo>> {
    override fun onSuccess(list: List<V2TIMUserFullInfo>?) {
        val nickName = list?.firstOrNull()?.nickName
        // Without a nickname, or on error, the cache keeps its "" marker, so the name stays empty
        // and is not looked up again.
        if (nickName != null) {
            store.userNames[speakerUserId] = nickName
            store.messages.update {
                it.map { msg ->
                    if (msg.speakerUserId == speakerUserId) msg.copy(speakerUserName = nickName) else msg
                }
            }
        }
    }

    override fun onError(code: Int, desc: String?) {
        val message = "fetchUserName error: code=$code, desc=$desc"
        LogHelper.log(store.logger, message, "message", 2, message)
    }
}
