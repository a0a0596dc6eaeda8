/*
 * Defines a closed set of system-message variants, each a Parcelable value holding group-event
 * details as strings, flags, a duration and one join-option enum, so they can be passed through
 * Android Parcels. Each variant's writeToParcel appends its fields in a fixed order, and its
 * CREATOR.createFromParcel reads them back in that same order, so the two halves of a variant must
 * always be changed together. No variant writes a tag naming itself, so the reader has to choose
 * the matching CREATOR, for example through Parcel.writeParcelable, which records the class name.
 * Unknown is a singleton object, so unparceling it yields the same instance rather than a copy.
 */
package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcel
import android.os.Parcelable
import io.trtc.tuikit.atomicxcore.api.group.GroupJoinOption

/**
 * Parsed system message details.
 */
sealed class SystemMessageInfo : Parcelable {

    /**
     * Unknown system message.
     */
    object Unknown : SystemMessageInfo() {
        /**
         * Zero means the parcel holds no file descriptors. The same applies to each variant below,
         * since each writes only strings, ints and longs.
         */
        override fun describeContents(): Int = 0
        override fun writeToParcel(out: Parcel, flags: Int) {
            // Unknown has no fields, so it writes a single int. createFromParcel reads and
            // discards exactly one int, which keeps the parcel position aligned for whatever data
            // follows this object.
            out.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Unknown> = object : Parcelable.Creator<Unknown> {
            override fun createFromParcel(parcel: Parcel): Unknown {
                // The value read is ignored, but the read itself must stay so that the next read
                // on this parcel starts after Unknown's data rather than on it.
                parcel.readInt()
                // Always returns the singleton, so `is Unknown` checks and identity comparisons
                // against Unknown still hold after a round trip.
                return Unknown
            }

            // Elements start as null, and the Parcel fills them in when it reads a typed array of
            // this variant.
            override fun newArray(size: Int): Array<Unknown?> = arrayOfNulls(size)
        }
    }

    /**
     * Members invited to group message.
     *
     * @property groupID Group ID.
     * @property inviter Inviter.
     * @property inviteesShowName Display names of invited members.
     */
    data class InviteToGroup(
        val groupID: String,
        val inviter: String,
        val inviteesShowName: String
    ) : SystemMessageInfo() {
        override fun describeContents(): Int = 0
        /**
         * The write order groupID, inviter, inviteesShowName is the entire wire layout. A parcel
         * stores values without names, so createFromParcel must read them in exactly this order.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(groupID)
            out.writeString(inviter)
            out.writeString(inviteesShowName)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<InviteToGroup> = object : Parcelable.Creator<InviteToGroup> {
                override fun createFromParcel(parcel: Parcel): InviteToGroup {
                    // Named arguments only label the constructor parameters. The readString calls
                    // still run top to bottom as written, and that order is what matches
                    // writeToParcel. A null string in the parcel makes !! throw
                    // NullPointerException instead of building a half-empty object.
                    return InviteToGroup(
                        groupID = parcel.readString()!!,
                        inviter = parcel.readString()!!,
                        inviteesShowName = parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<InviteToGroup?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Members kicked from group message.
     *
     * @property groupID Group ID.
     * @property kickOperator Operator.
     * @property kickedMembersShowName Display names of kicked members.
     */
    data class KickedFromGroup(
        val groupID: String,
        val kickOperator: String,
        val kickedMembersShowName: String
    ) : SystemMessageInfo() {
        override fun describeContents(): Int = 0
        /**
         * Uses the same three-string layout as InviteToGroup. Because all three values are
         * strings, swapping two writes would not fail at runtime; it would silently swap
         * kickOperator and kickedMembersShowName after reading.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(groupID)
            out.writeString(kickOperator)
            out.writeString(kickedMembersShowName)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<KickedFromGroup> = object : Parcelable.Creator<KickedFromGroup> {
                override fun createFromParcel(parcel: Parcel): KickedFromGroup {
                    // Each property is written and read, so a round trip gives an object that is
                    // equal to the original under data-class equals and hashCode.
                    return KickedFromGroup(
                        groupID = parcel.readString()!!,
                        kickOperator = parcel.readString()!!,
                        kickedMembersShowName = parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<KickedFromGroup?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Member muted in group message.
     *
     * @property groupID Group ID.
     * @property muteGroupMemberOperator Operator.
     * @property isSelfMuted Whether self is muted.
     * @property mutedGroupMembersShowName Display names of muted members.
     * @property muteTime Mute duration.
     */
    data class MuteGroupMember(
        val groupID: String,
        val muteGroupMemberOperator: String,
        val isSelfMuted: Boolean,
        val mutedGroupMembersShowName: String,
        val muteTime: Long
    ) : SystemMessageInfo() {
        override fun describeContents(): Int = 0
        /**
         * Layout: string, string, int, string, long. This is the only variant that mixes a long
         * into its data, so the reader must use readLong at the matching position.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(groupID)
            out.writeString(muteGroupMemberOperator)
            // The Boolean is stored as an int, with true written as 1 and false written as 0.
            out.writeInt(if (isSelfMuted) 1 else 0)
            out.writeString(mutedGroupMembersShowName)
            // Written last, after the display names. For example, a muteTime of 600 takes a full
            // long slot, so reading it with readInt would leave the parcel misaligned for the next
            // object.
            out.writeLong(muteTime)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<MuteGroupMember> = object : Parcelable.Creator<MuteGroupMember> {
                override fun createFromParcel(parcel: Parcel): MuteGroupMember {
                    // Reads in the same order as writeToParcel: string, string, int, string, long.
                    // isSelfMuted uses != 0, so any nonzero int reads back as true, not only the 1
                    // that writeToParcel produces.
                    return MuteGroupMember(
                        groupID = parcel.readString()!!,
                        muteGroupMemberOperator = parcel.readString()!!,
                        isSelfMuted = parcel.readInt() != 0,
                        mutedGroupMembersShowName = parcel.readString()!!,
                        muteTime = parcel.readLong()
                    )
                }

                override fun newArray(size: Int): Array<MuteGroupMember?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Admin set message.
     *
     * @property groupID Group ID.
     * @property setAdminOperator Operator.
     * @property setAdminMembersShowName Display names of new admins.
     */
    data class SetGroupAdmin(
        val groupID: String,
        val setAdminOperator: String,
        val setAdminMembersShowName: String
    ) : SystemMessageInfo() {
        override fun describeContents(): Int = 0
        /**
         * groupID comes first here, as it does in each variant that has one, followed by the
         * operator and then the affected members' display names.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(groupID)
            out.writeString(setAdminOperator)
            out.writeString(setAdminMembersShowName)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SetGroupAdmin> = object : Parcelable.Creator<SetGroupAdmin> {
                override fun createFromParcel(parcel: Parcel): SetGroupAdmin {
                    // If the parcel was written by another variant, the reads here may still
                    // succeed whenever that variant also starts with three strings. The result
                    // would be a SetGroupAdmin filled with the wrong meanings, so the caller must
                    // pick the CREATOR that matches the writer.
                    return SetGroupAdmin(
                        groupID = parcel.readString()!!,
                        setAdminOperator = parcel.readString()!!,
                        setAdminMembersShowName = parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<SetGroupAdmin?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Admin canceled message.
     *
     * @property groupID Group ID.
     * @property cancelAdminOperator Operator.
     * @property cancelAdminMembersShowName Display names of canceled admins.
     */
    data class CancelGroupAdmin(
        val groupID: String,
        val cancelAdminOperator: String,
        val cancelAdminMembersShowName: String
    ) : SystemMessageInfo() {
        override fun describeContents(): Int = 0
        /**
         * This mirrors SetGroupAdmin field for field. Only the class, and so the CREATOR chosen on
         * read, tells the two cases apart.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(groupID)
            out.writeString(cancelAdminOperator)
            out.writeString(cancelAdminMembersShowName)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<CancelGroupAdmin> = object : Parcelable.Creator<CancelGroupAdmin> {
                override fun createFromParcel(parcel: Parcel): CancelGroupAdmin {
                    // The reads follow the write order groupID, cancelAdminOperator,
                    // cancelAdminMembersShowName, and each one throws through !! if a null string
                    // was stored.
                    return CancelGroupAdmin(
                        groupID = parcel.readString()!!,
                        cancelAdminOperator = parcel.readString()!!,
                        cancelAdminMembersShowName = parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<CancelGroupAdmin?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Group owner changed message.
     *
     * @property groupID Group ID.
     * @property groupOwnerOperator Operator.
     * @property groupOwner New group owner.
     */
    data class ChangeGroupOwner(
        val groupID: String,
        val groupOwnerOperator: String,
        val groupOwner: String
    ) : SystemMessageInfo() {
        override fun describeContents(): Int = 0
        /**
         * groupOwner is written as a plain string after the operator. Nothing here checks that the
         * operator and the new owner differ, or that either one is non-empty.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(groupID)
            out.writeString(groupOwnerOperator)
            out.writeString(groupOwner)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ChangeGroupOwner> = object : Parcelable.Creator<ChangeGroupOwner> {
                override fun createFromParcel(parcel: Parcel): ChangeGroupOwner {
                    // Rebuilds the three strings in write order. An empty string round-trips as
                    // empty, while a null string throws through !!.
                    return ChangeGroupOwner(
                        groupID = parcel.readString()!!,
                        groupOwnerOperator = parcel.readString()!!,
                        groupOwner = parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<ChangeGroupOwner?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Group avatar changed message.
     *
     * @property groupID Group ID.
     * @property groupAvatarOperator Operator.
     * @property groupAvatar New group avatar.
     */
    data class ChangeGroupAvatar(
        val groupID: String,
        val groupAvatarOperator: String,
        val groupAvatar: String
    ) : SystemMessageInfo() {
        override fun describeContents(): Int = 0
        /**
         * The avatar value is written as an opaque string, and parceling neither checks nor
         * changes it.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(groupID)
            out.writeString(groupAvatarOperator)
            out.writeString(groupAvatar)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ChangeGroupAvatar> = object : Parcelable.Creator<ChangeGroupAvatar> {
                override fun createFromParcel(parcel: Parcel): ChangeGroupAvatar {
                    // Reads the three strings back in write order. The result equals the original
                    // under data-class equals.
                    return ChangeGroupAvatar(
                        groupID = parcel.readString()!!,
                        groupAvatarOperator = parcel.readString()!!,
                        groupAvatar = parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<ChangeGroupAvatar?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Group name changed message.
     *
     * @property groupID Group ID.
     * @property groupNameOperator Operator.
     * @property groupName New group name.
     */
    data class ChangeGroupName(
        val groupID: String,
        val groupNameOperator: String,
        val groupName: String
    ) : SystemMessageInfo() {
        override fun describeContents(): Int = 0
        /**
         * This is the same three-string layout as the other Change variants, with the new name
         * written last.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(groupID)
            out.writeString(groupNameOperator)
            out.writeString(groupName)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ChangeGroupName> = object : Parcelable.Creator<ChangeGroupName> {
                override fun createFromParcel(parcel: Parcel): ChangeGroupName {
                    // Reads back groupID, groupNameOperator and groupName in write order, and
                    // throws through !! if any of them was stored as null.
                    return ChangeGroupName(
                        groupID = parcel.readString()!!,
                        groupNameOperator = parcel.readString()!!,
                        groupName = parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<ChangeGroupName?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Group introduction changed message.
     *
     * @property groupID Group ID.
     * @property groupIntroductionOperator Operator.
     * @property groupIntroduction New group introduction.
     */
    data class ChangeGroupIntroduction(
        val groupID: String,
        val groupIntroductionOperator: String,
        val groupIntroduction: String
    ) : SystemMessageInfo() {
        override fun describeContents(): Int = 0
        /**
         * The introduction text can be long, and the string is copied into the parcel as it is,
         * with no trimming or length check here.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(groupID)
            out.writeString(groupIntroductionOperator)
            out.writeString(groupIntroduction)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ChangeGroupIntroduction> = object : Parcelable.Creator<ChangeGroupIntroduction> {
                override fun createFromParcel(parcel: Parcel): ChangeGroupIntroduction {
                    // Reads the strings in write order. A mismatch with writeToParcel would shift
                    // every later field of this object.
                    return ChangeGroupIntroduction(
                        groupID = parcel.readString()!!,
                        groupIntroductionOperator = parcel.readString()!!,
                        groupIntroduction = parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<ChangeGroupIntroduction?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Group notification changed message.
     *
     * @property groupID Group ID.
     * @property groupNotificationOperator Operator.
     * @property groupNotification New group notification.
     */
    data class ChangeGroupNotification(
        val groupID: String,
        val groupNotificationOperator: String,
        val groupNotification: String
    ) : SystemMessageInfo() {
        override fun describeContents(): Int = 0
        /**
         * groupNotification is written last, after the operator, following the pattern of the
         * other group-setting changes.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(groupID)
            out.writeString(groupNotificationOperator)
            out.writeString(groupNotification)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ChangeGroupNotification> = object : Parcelable.Creator<ChangeGroupNotification> {
                override fun createFromParcel(parcel: Parcel): ChangeGroupNotification {
                    // Reads back the three strings in write order. Each !! turns a stored null
                    // into a NullPointerException at read time.
                    return ChangeGroupNotification(
                        groupID = parcel.readString()!!,
                        groupNotificationOperator = parcel.readString()!!,
                        groupNotification = parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<ChangeGroupNotification?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Group mute-all changed message.
     *
     * @property groupID Group ID.
     * @property groupMuteAllOperator Operator.
     * @property isMuteAll True when mute-all is enabled, false when disabled.
     */
    data class ChangeGroupMuteAll(
        val groupID: String,
        val groupMuteAllOperator: String,
        val isMuteAll: Boolean
    ) : SystemMessageInfo() {
        override fun describeContents(): Int = 0
        /**
         * Layout: string, string, int, which differs from the three-string Change variants because
         * the last value is a flag.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(groupID)
            out.writeString(groupMuteAllOperator)
            // With mute-all off, this writes 0, and createFromParcel's != 0 test turns it back
            // into false.
            out.writeInt(if (isMuteAll) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ChangeGroupMuteAll> = object : Parcelable.Creator<ChangeGroupMuteAll> {
                override fun createFromParcel(parcel: Parcel): ChangeGroupMuteAll {
                    // Reads two strings and then the int flag, so the flag must stay the last
                    // value written for this variant.
                    return ChangeGroupMuteAll(
                        groupID = parcel.readString()!!,
                        groupMuteAllOperator = parcel.readString()!!,
                        isMuteAll = parcel.readInt() != 0
                    )
                }

                override fun newArray(size: Int): Array<ChangeGroupMuteAll?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Group member left message.
     *
     * @property groupID Group ID.
     * @property quitMember Member who left.
     */
    data class QuitGroup(
        val groupID: String,
        val quitMember: String
    ) : SystemMessageInfo() {
        override fun describeContents(): Int = 0
        /**
         * Only two strings are written. A QuitGroup parcel read with a three-string CREATOR would
         * also consume whatever data follows it.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(groupID)
            out.writeString(quitMember)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<QuitGroup> = object : Parcelable.Creator<QuitGroup> {
                override fun createFromParcel(parcel: Parcel): QuitGroup {
                    // Reads groupID and then quitMember, matching the two writes and no more.
                    return QuitGroup(
                        groupID = parcel.readString()!!,
                        quitMember = parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<QuitGroup?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Group member joined message.
     *
     * @property groupID Group ID.
     * @property joinMember Member who joined.
     */
    data class JoinGroup(
        val groupID: String,
        val joinMember: String
    ) : SystemMessageInfo() {
        override fun describeContents(): Int = 0
        /**
         * This uses the same two-string layout as QuitGroup, so only the class distinguishes a
         * join from a leave.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(groupID)
            out.writeString(joinMember)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<JoinGroup> = object : Parcelable.Creator<JoinGroup> {
                override fun createFromParcel(parcel: Parcel): JoinGroup {
                    // Reads the two strings in write order, and throws through !! if either was
                    // stored as null.
                    return JoinGroup(
                        groupID = parcel.readString()!!,
                        joinMember = parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<JoinGroup?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Group join-approval setting changed message.
     *
     * @property groupID Group ID.
     * @property groupJoinApprovalOperator Operator.
     * @property groupJoinOption New group join option.
     */
    data class ChangeJoinGroupApproval(
        val groupID: String,
        val groupJoinApprovalOperator: String,
        val groupJoinOption: GroupJoinOption
    ) : SystemMessageInfo() {
        override fun describeContents(): Int = 0
        /**
         * Layout: string, string, and then the enum stored as a string.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(groupID)
            out.writeString(groupJoinApprovalOperator)
            // The enum is stored by its constant name rather than its ordinal. Reordering
            // GroupJoinOption's constants leaves this format unchanged, but renaming a constant
            // changes the string that is written.
            out.writeString(groupJoinOption.name)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ChangeJoinGroupApproval> =
                object : Parcelable.Creator<ChangeJoinGroupApproval> {
                    override fun createFromParcel(parcel: Parcel): ChangeJoinGroupApproval {
                        // GroupJoinOption.valueOf throws IllegalArgumentException when the stored
                        // name matches no constant; if the stored string is null, !! throws before
                        // valueOf runs.
                        return ChangeJoinGroupApproval(
                            groupID = parcel.readString()!!,
                            groupJoinApprovalOperator = parcel.readString()!!,
                            groupJoinOption = GroupJoinOption.valueOf(parcel.readString()!!)
                        )
                    }

                    override fun newArray(size: Int): Array<ChangeJoinGroupApproval?> = arrayOfNulls(size)
                }
        }
    }

    /**
     * Group invite-approval setting changed message.
     *
     * @property groupID Group ID.
     * @property groupInviteApprovalOperator Operator.
     * @property groupInviteOption New group invite option.
     */
    data class ChangeInviteToGroupApproval(
        val groupID: String,
        val groupInviteApprovalOperator: String,
        val groupInviteOption: GroupJoinOption
    ) : SystemMessageInfo() {
        override fun describeContents(): Int = 0
        /**
         * The invite setting uses the same GroupJoinOption type and the same name-based encoding
         * as ChangeJoinGroupApproval.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(groupID)
            out.writeString(groupInviteApprovalOperator)
            // As with the join option, the enum is written by name, so reading it back depends on
            // the constant still existing under that exact name.
            out.writeString(groupInviteOption.name)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ChangeInviteToGroupApproval> =
                object : Parcelable.Creator<ChangeInviteToGroupApproval> {
                    override fun createFromParcel(parcel: Parcel): ChangeInviteToGroupApproval {
                        // Reads the two strings and then resolves the option through valueOf, in
                        // the same order and with the same failure cases as
                        // ChangeJoinGroupApproval.
                        return ChangeInviteToGroupApproval(
                            groupID = parcel.readString()!!,
                            groupInviteApprovalOperator = parcel.readString()!!,
                            groupInviteOption = GroupJoinOption.valueOf(parcel.readString()!!)
                        )
                    }

                    override fun newArray(size: Int): Array<ChangeInviteToGroupApproval?> = arrayOfNulls(size)
                }
        }
    }

    /**
     * Recall message.
     *
     * @property groupID Group ID.
     * @property recallMessageOperator Operator.
     * @property isRecalledBySelf Whether the message was recalled by self.
     * @property isInGroup Whether the recall happened in a group.
     * @property recallReason Recall reason.
     */
    data class RecallMessage(
        val groupID: String,
        val recallMessageOperator: String,
        val isRecalledBySelf: Boolean,
        val isInGroup: Boolean,
        val recallReason: String
    ) : SystemMessageInfo() {
        override fun describeContents(): Int = 0
        /**
         * Layout: string, string, int, int, string. This is the only variant with two flags in a
         * row.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(groupID)
            out.writeString(recallMessageOperator)
            // isRecalledBySelf is written before isInGroup. Both are ints, so swapping the two
            // writes or reads would give no error and would silently exchange the flags.
            out.writeInt(if (isRecalledBySelf) 1 else 0)
            out.writeInt(if (isInGroup) 1 else 0)
            out.writeString(recallReason)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RecallMessage> = object : Parcelable.Creator<RecallMessage> {
                override fun createFromParcel(parcel: Parcel): RecallMessage {
                    // Reads the two flags in the same order they were written, each decoded with
                    // != 0, and then reads recallReason, which must not be null or !! throws.
                    return RecallMessage(
                        groupID = parcel.readString()!!,
                        recallMessageOperator = parcel.readString()!!,
                        isRecalledBySelf = parcel.readInt() != 0,
                        isInGroup = parcel.readInt() != 0,
                        recallReason = parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<RecallMessage?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Message pinned in group message.
     *
     * @property groupID Group ID.
     * @property pinGroupMessageOperator Operator.
     */
    data class PinGroupMessage(
        val groupID: String,
        val pinGroupMessageOperator: String
    ) : SystemMessageInfo() {
        override fun describeContents(): Int = 0
        /**
         * Only the group and the operator are written. Nothing in this object identifies which
         * message was pinned.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(groupID)
            out.writeString(pinGroupMessageOperator)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PinGroupMessage> = object : Parcelable.Creator<PinGroupMessage> {
                override fun createFromParcel(parcel: Parcel): PinGroupMessage {
                    // Reads the two strings back in write order. A round trip gives an object that
                    // is equal to the original.
                    return PinGroupMessage(
                        groupID = parcel.readString()!!,
                        pinGroupMessageOperator = parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<PinGroupMessage?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Message unpinned in group message.
     *
     * @property groupID Group ID.
     * @property unpinGroupMessageOperator Operator.
     */
    data class UnpinGroupMessage(
        val groupID: String,
        val unpinGroupMessageOperator: String
    ) : SystemMessageInfo() {
        override fun describeContents(): Int = 0
        /**
         * This uses the same two-string layout as PinGroupMessage, so the class alone tells a pin
         * from an unpin.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(groupID)
            out.writeString(unpinGroupMessageOperator)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<UnpinGroupMessage> = object : Parcelable.Creator<UnpinGroupMessage> {
                override fun createFromParcel(parcel: Parcel): UnpinGroupMessage {
                    // Reads groupID and then unpinGroupMessageOperator, matching writeToParcel
                    // exactly.
                    return UnpinGroupMessage(
                        groupID = parcel.readString()!!,
                        unpinGroupMessageOperator = parcel.readString()!!
                    )
                }

                // As in every variant, the array starts with nulls and the Parcel fills it in when
                // reading typed arrays.
                override fun newArray(size: Int): Array<UnpinGroupMessage?> = arrayOfNulls(size)
            }
        }
    }
}
