/*
 * Relays group events from the IM SDK to a weakly referenced V2TIMGroupListener, so registering
 * this adapter does not on its own keep that listener alive. Every override reads the reference
 * first. When it is cleared, the adapter removes itself through
 * V2TIMManager.getInstance().removeGroupListener; otherwise it calls the same method on the target
 * with identical arguments. The event that finds the target gone is not delivered. Unlike
 * FriendshipListenerAdapter, removal goes through the manager instance rather than a sub-manager.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import com.tencent.imsdk.v2.V2TIMGroupChangeInfo
import com.tencent.imsdk.v2.V2TIMGroupListener
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMTopicInfo
import java.lang.ref.WeakReference

// Forwards events to a weakly held listener and unregisters itself once that listener is gone.
class GroupListenerAdapter(target: V2TIMGroupListener) : V2TIMGroupListener() {
    /**
     * This is the only reference to the target. Once get() returns null, unregistration waits
     * until the next group callback arrives.
     */
    private val targetRef: WeakReference<V2TIMGroupListener> = WeakReference(target)

    /**
     * Written with an unbraced else, but the logic matches the other overrides: remove the adapter
     * on a cleared reference, forward otherwise.
     */
    override fun onAllGroupMembersMuted(groupID: String?, isMute: Boolean) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getInstance().removeGroupListener(this)
        } else target.onAllGroupMembersMuted(groupID, isMute)
    }

    /**
     * isAgreeJoin and opReason reach the target untouched, including a null reason.
     */
    override fun onApplicationProcessed(groupID: String?, opUser: V2TIMGroupMemberInfo?, isAgreeJoin: Boolean, opReason: String?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getInstance().removeGroupListener(this)
        } else {
            target.onApplicationProcessed(groupID, opUser, isAgreeJoin, opReason)
        }
    }

    /**
     * The operator and the promoted members are forwarded together, unchanged.
     */
    override fun onGrantAdministrator(groupID: String?, opUser: V2TIMGroupMemberInfo?, memberList: MutableList<V2TIMGroupMemberInfo>?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getInstance().removeGroupListener(this)
        } else {
            target.onGrantAdministrator(groupID, opUser, memberList)
        }
    }

    /**
     * The attributes map is handed over as the same object the SDK supplied.
     */
    override fun onGroupAttributeChanged(groupID: String?, attributes: MutableMap<String, String>?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getInstance().removeGroupListener(this)
        } else {
            target.onGroupAttributeChanged(groupID, attributes)
        }
    }

    /**
     * value is a primitive Long, so it is always present; groupID and key may be null.
     */
    override fun onGroupCounterChanged(groupID: String?, key: String?, value: Long) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getInstance().removeGroupListener(this)
        } else {
            target.onGroupCounterChanged(groupID, key, value)
        }
    }

    /**
     * Creation carries only a group ID, forwarded as is.
     */
    override fun onGroupCreated(groupID: String?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getInstance().removeGroupListener(this)
        } else {
            target.onGroupCreated(groupID)
        }
    }

    /**
     * The operator may be null and is passed on without a check.
     */
    override fun onGroupDismissed(groupID: String?, opUser: V2TIMGroupMemberInfo?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getInstance().removeGroupListener(this)
        } else {
            target.onGroupDismissed(groupID, opUser)
        }
    }

    /**
     * groupID and changeInfo are declared non-null, so Kotlin checks them on entry. A null from
     * the SDK would throw before the reference is even read.
     */
    override fun onGroupInfoChanged(groupID: String, changeInfo: MutableList<V2TIMGroupChangeInfo>) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getInstance().removeGroupListener(this)
        } else {
            target.onGroupInfoChanged(groupID, changeInfo)
        }
    }

    /**
     * Recycling is forwarded with the same two arguments as dismissal.
     */
    override fun onGroupRecycled(groupID: String?, opUser: V2TIMGroupMemberInfo?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getInstance().removeGroupListener(this)
        } else {
            target.onGroupRecycled(groupID, opUser)
        }
    }

    /**
     * Declared non-null like onGroupInfoChanged, so the same entry check applies to groupID and
     * memberList.
     */
    override fun onMemberEnter(groupID: String, memberList: MutableList<V2TIMGroupMemberInfo>) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getInstance().removeGroupListener(this)
        } else {
            target.onMemberEnter(groupID, memberList)
        }
    }

    /**
     * Member changes arrive as a nullable list and are forwarded without filtering.
     */
    override fun onMemberInfoChanged(groupID: String?, v2TIMGroupMemberChangeInfoList: MutableList<V2TIMGroupMemberChangeInfo>?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getInstance().removeGroupListener(this)
        } else {
            target.onMemberInfoChanged(groupID, v2TIMGroupMemberChangeInfoList)
        }
    }

    /**
     * All three parameters are non-null here, so each is checked on entry before forwarding.
     */
    override fun onMemberInvited(groupID: String, opUser: V2TIMGroupMemberInfo, memberList: MutableList<V2TIMGroupMemberInfo>) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getInstance().removeGroupListener(this)
        } else {
            target.onMemberInvited(groupID, opUser, memberList)
        }
    }

    /**
     * Same non-null signature as onMemberInvited, with the same checks on entry.
     */
    override fun onMemberKicked(groupID: String, opUser: V2TIMGroupMemberInfo, memberList: MutableList<V2TIMGroupMemberInfo>) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getInstance().removeGroupListener(this)
        } else {
            target.onMemberKicked(groupID, opUser, memberList)
        }
    }

    /**
     * A single departing member is forwarded; both arguments are non-null.
     */
    override fun onMemberLeave(groupID: String, member: V2TIMGroupMemberInfo) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getInstance().removeGroupListener(this)
        } else {
            target.onMemberLeave(groupID, member)
        }
    }

    /**
     * markType is a raw Int forwarded without validation, alongside the nullable member ID list.
     */
    override fun onMemberMarkChanged(
        groupID: String?,
        memberList: MutableList<String>?,
        markType: Int,
        isEnableMark: Boolean
    ) {
        // Same lookup as the other overrides, despite the multi-line signature.
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getInstance().removeGroupListener(this)
        } else {
            target.onMemberMarkChanged(groupID, memberList, markType, isEnableMark)
        }
    }

    /**
     * Forwarded with the group ID alone; a null ID is passed through.
     */
    override fun onQuitFromGroup(groupID: String?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getInstance().removeGroupListener(this)
        } else {
            target.onQuitFromGroup(groupID)
        }
    }

    /**
     * The applicant and the reason go through together, each possibly null.
     */
    override fun onReceiveJoinApplication(groupID: String?, member: V2TIMGroupMemberInfo?, opReason: String?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getInstance().removeGroupListener(this)
        } else {
            target.onReceiveJoinApplication(groupID, member, opReason)
        }
    }

    /**
     * The customData bytes are forwarded as the same array, not copied, so the target sees the
     * SDK's buffer.
     */
    override fun onReceiveRESTCustomData(groupID: String?, customData: ByteArray?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getInstance().removeGroupListener(this)
        } else {
            target.onReceiveRESTCustomData(groupID, customData)
        }
    }

    /**
     * Mirrors onGrantAdministrator, but for members losing the role.
     */
    override fun onRevokeAdministrator(groupID: String?, opUser: V2TIMGroupMemberInfo?, memberList: MutableList<V2TIMGroupMemberInfo>?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getInstance().removeGroupListener(this)
        } else {
            target.onRevokeAdministrator(groupID, opUser, memberList)
        }
    }

    /**
     * Topic creation forwards both IDs, either of which may be null.
     */
    override fun onTopicCreated(groupID: String?, topicID: String?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getInstance().removeGroupListener(this)
        } else {
            target.onTopicCreated(groupID, topicID)
        }
    }

    /**
     * Deleted topics arrive as a list of IDs, forwarded unchanged.
     */
    override fun onTopicDeleted(groupID: String?, topicIDList: MutableList<String>?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getInstance().removeGroupListener(this)
        } else {
            target.onTopicDeleted(groupID, topicIDList)
        }
    }

    /**
     * The topic info object is passed on as the same reference.
     */
    override fun onTopicInfoChanged(groupID: String?, topicInfo: V2TIMTopicInfo?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getInstance().removeGroupListener(this)
        } else {
            target.onTopicInfoChanged(groupID, topicInfo)
        }
    }
}
