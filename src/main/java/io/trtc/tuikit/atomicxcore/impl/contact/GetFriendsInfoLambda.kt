/*
 * Turns the callback-based getFriendsInfo call into a suspend function that returns a String-keyed
 * map of V2TIMFriendInfoResult.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMFriendInfoResult
import com.tencent.imsdk.v2.V2TIMManager
import kotlinx.coroutines.suspendCancellableCoroutine

internal class GetFriendsInfoLambda(
    private val repository: ContactStoreImpl,
    private val userIds: List<String>
) {
    /**
     * The coroutine stays suspended until FriendInfoResultCallback resumes this continuation.
     */
    suspend operator fun invoke(): Map<String, V2TIMFriendInfoResult> = suspendCancellableCoroutine { continuation ->
        val callback = FriendInfoResultCallback(continuation)
        V2TIMManager.getFriendshipManager().getFriendsInfo(userIds, callback)
    }
}
