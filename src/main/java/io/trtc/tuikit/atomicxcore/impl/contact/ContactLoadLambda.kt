/*
 * Builds ContactInfo entries for a list of user IDs from IM SDK profiles, friend records, a friend
 * check, the blacklist and C2C receive-message options. All five lookups start together in one
 * coroutineScope, are awaited, then each profile is mapped to a ContactInfo and the list goes to
 * the handler once.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMFriendInfoResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import io.trtc.tuikit.atomicxcore.api.contact.ContactInfo
import io.trtc.tuikit.atomicxcore.api.contact.ContactOnlineStatus
import io.trtc.tuikit.atomicxcore.api.contact.UserInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.conversation.ReceiveMessageOpt
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Only ErrorInfo is caught here; any other exception propagates to the caller without a handler
 * callback.
 */
internal suspend fun ContactStoreImpl.contactLoad(handler: UserInfoCompletionHandler, userIDList: List<String>) {
    try {
        coroutineScope {
            // 并行拉取资料、好友关系、黑名单、接收消息选项。
            val userFullInfoDeferred = async {
                // This is a plain async, so a failure here cancels the other lookups through the
                // coroutineScope and ends the load.
                suspendCancellableCoroutine<List<V2TIMUserFullInfo>> { continuation ->
                    V2TIMManager.getInstance().getUsersInfo(userIDList, ContactListCallback(continuation))
                }
            }
            // The other lookups go through safeAsync with an empty map, keyed by user ID, as the
            // default value.
            val relationDeferred = safeAsync(emptyMap<String, V2TIMFriendInfoResult>()) {
                getFriendsInfo(userIDList)
            }
            val checkFriendsDeferred = safeAsync(emptyMap<String, Int>()) {
                suspendCancellableCoroutine<Map<String, Int>> { continuation ->
                    V2TIMManager.getFriendshipManager().checkFriend(
                        userIDList,
                        2,
                        FriendCheckCallback(continuation)
                    )
                }
            }
            val receiveOptMapDeferred = safeAsync(emptyMap<String, ReceiveMessageOpt>()) {
                suspendCancellableCoroutine<Map<String, ReceiveMessageOpt>> { continuation ->
                    V2TIMManager.getMessageManager().getC2CReceiveMessageOpt(userIDList, ReceiveMessageOptCallback(continuation))
                }
            }
            val blackContactsDeferred = safeAsync(emptyMap<String, ContactInfo>()) {
                fetchContactList()
            }

            // Every request is started before the first await, so the lookups run concurrently.
            val userFullInfos = userFullInfoDeferred.await()
            val relationMap = relationDeferred.await()
            val checkFriendsMap = checkFriendsDeferred.await()
            val receiveOptMap = receiveOptMapDeferred.await()
            val blackContacts = blackContactsDeferred.await()

            // 组装最终联系人信息。
            val contactInfoList = userFullInfos.map { info ->
                val userId = info.userID ?: ""

                // A user missing from a map gets null, so isFriend is false and remark stays null.
                val friendInfo = relationMap[userId]
                val friendStatus = checkFriendsMap[userId]
                // 关系类型 3 或 1 视为好友。
                val isFriend = friendStatus == 3 || friendStatus == 1

                // contains on a Map checks keys, so this tests whether the user ID is a blacklist
                // key.
                val isBlácklist = blackContacts.contains(userId)

                // A missing entry falls back to RECEIVE, the same value the constructor is given
                // below.
                val receiveMessageOpt = receiveOptMap[userId] ?: ReceiveMessageOpt.RECEIVE

                val contactInfo = ContactInfo(
                    userID = userId,
                    avatarURL = info.faceUrl,
                    nickname = info.nickName,
                    signature = info.selfSignature,
                    receiveMessageOpt = ReceiveMessageOpt.RECEIVE,
                    onlineStatus = ContactOnlineStatus.UNKNOWN,
                )
                contactInfo.remark = friendInfo?.friendInfo?.friendRemark
                contactInfo.isFriend = isFriend
                contactInfo.isInBlacklist = isBlácklist
                contactInfo.receiveMessageOpt = receiveMessageOpt
                contactInfo
            }

            // The list has one entry per returned profile, in the SDK's order, so IDs without a
            // profile are absent.
            handler.onSuccess(contactInfoList)
        }
    } catch (error: ErrorInfo) {
        handler.onFailure(error.code, error.message)
    }
}
