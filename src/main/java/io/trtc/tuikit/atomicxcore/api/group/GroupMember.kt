/*
 * Carries one group member's profile, role and mute deadline as a Parcelable, and reports whether
 * that deadline still lies ahead of the IM server clock.
 */
package io.trtc.tuikit.atomicxcore.api.group

import android.os.Parcelable
import com.tencent.imsdk.v2.V2TIMManager
import kotlinx.parcelize.Parcelize

/**
 * GroupMember - 群成员信息
 */
@Parcelize
data class GroupMember(
    var userID: String,
    var nickname: String? = null,
    var remark: String? = null,
    var nameCard: String? = null,
    var avatarURL: String? = null,
    var role: GroupMemberRole = GroupMemberRole.MEMBER,
    var muteUntil: Long = 0L,
) : Parcelable {

    val isMuted: Boolean
        get() {
            // Zero means no deadline was set, so the server clock is not queried.
            if (muteUntil == 0L) {
                return false
            }
            val serverTime = V2TIMManager.getInstance().getServerTime()
            return muteUntil > serverTime
        }
}
