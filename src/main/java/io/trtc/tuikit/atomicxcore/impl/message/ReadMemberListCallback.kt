/*
 * Fills the action store's read or unread member list from one page of group receipt data. The
 * isRead flag keeps each side's cursor, list and has-more flag apart. Members are converted to
 * GroupMember, and role and mute time are taken from full info when the SDK supplies it. Success
 * is reported even for a null page.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMGroupMessageReadMemberList
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole

/**
 * One page of the members who read (isRead) or did not read the message; a further page (append)
 * adds to the list, a first page replaces it.
 */
internal class ReadMemberListCallback(
    private val handler: CompletionHandler?,
    private val readStore: MessageActionStoreImpl,
    private val isRead: Boolean = true,
    private val append: Boolean = false,
) : V2TIMValueCallback<V2TIMGroupMessageReadMemberList> {

    override fun onSuccess(info: V2TIMGroupMessageReadMemberList?) {
        if (info != null) {
            // isRead picks which cursor to overwrite, and the other side's cursor is not touched.
            if (isRead) readStore.readMemberNextSeq = info.nextSeq else readStore.unreadMemberNextSeq = info.nextSeq
            // Null entries are skipped. A null member list becomes empty, which on a first page
            // clears the list.
            val members = info.memberInfoList?.mapNotNull { memberInfo ->
                memberInfo?.let {
                    // Only full info carries role and mute time. Plain entries default to MEMBER
                    // and keep the default muteUntil.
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
            // The same isRead choice picks the target list here and the has-more flag below, so a
            // page never mixes read and unread state.
            val memberList = if (isRead) readStore.readMembers else readStore.unreadMembers
            memberList.value = if (append) memberList.value + members else members
            (if (isRead) readStore.hasMoreReadMembers else readStore.hasMoreUnreadMembers).value = !info.isFinished
        }
        // A null page still counts as success, and the store is left unchanged.
        handler?.onSuccess()
    }

    override fun onError(code: Int, desc: String?) {
        handler?.onFailure(code, desc ?: "")
    }
}
