package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMGroupMessageReadMemberList
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole

class ReadMemberListCallback(
    private val handler: CompletionHandler?,
    private val readStore: MessageActionStoreImpl,
) : V2TIMValueCallback<V2TIMGroupMessageReadMemberList> {

    override fun onSuccess(info: V2TIMGroupMessageReadMemberList?) {
        if (info != null) {
            // The cursor is saved before the members are mapped, so paging continues from this
            // point.
            readStore.readMemberNextSeq = info.nextSeq
            // Null entries are dropped, so fewer members than were returned can reach the list.
            val members = info.memberInfoList?.mapNotNull { memberInfo ->
                memberInfo?.let {
                    // Only full member info carries role and mute time. Other entries default to
                    // MEMBER with no mute time.
                    val fullInfo = it as? V2TIMGroupMemberFullInfo

                    GroupMember(
                        userID = it.userID,
                        nickname = it.nickName,
                        avatarURL = it.faceUrl,
                        nameCard = it.nameCard
                    ).apply {
                        if (fullInfo != null) {
                            role = GroupMemberRole.parse(fullInfo.role)
                            muteUntil = fullInfo.muteUntil
                        } else {
                            role = GroupMemberRole.MEMBER
                        }
                    }
                }
            } ?: emptyList()
            // Each page replaces the previous read-member list.
            readStore.readMembers.value = members
            readStore.hasMoreReadMembers.value = !info.isFinished
        }
        // Success is reported even when info is null and the store is unchanged.
        handler?.onSuccess()
    }

    override fun onError(code: Int, desc: String?) {
        handler?.onFailure(code, desc ?: "")
    }
}
