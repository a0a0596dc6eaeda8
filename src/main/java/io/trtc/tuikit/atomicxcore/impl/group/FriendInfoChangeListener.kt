/*
 * Keeps cached group members' nickname and avatar in line with friend profile changes reported by
 * the IM SDK. It rewrites the matching entries of the store's shared members flow in a single
 * update.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMFriendshipListener
import kotlinx.coroutines.flow.update

class FriendInfoChangeListener(
    private val repository: GroupMemberStoreImpl,
) : V2TIMFriendshipListener() {

    override fun onFriendInfoChanged(infoList: MutableList<V2TIMFriendInfo?>?) {
        if (infoList == null) return

        // Entries are keyed by userID, so if the same ID appears twice the last entry wins.
        val infoMap = infoList.associateBy { it?.userID }

        // Members with no matching friend entry are kept unchanged.
        repository.membersFlow.update { currentMembers ->
            currentMembers.map { member ->
                infoMap[member.userID]?.let { friendInfo ->
                    member.copy(
                        nickname = friendInfo.userProfile.nickName,
                        avatarURL = friendInfo.userProfile.faceUrl,
                    )
                } ?: member
            }
        }
    }
}
