/*
 * Converts SystemMessageInfo values to and from flat JSON objects for Gson, tagging each object
 * with a "type" string taken from the companion constants. write emits that tag first and then the
 * subclass's own scalar fields. read first gathers every scalar field of the object into a map, so
 * the tag may appear anywhere in the input, and only then picks the subclass. Missing or mistyped
 * fields fall back to an empty string, false or zero, and a missing or unrecognised tag yields
 * SystemMessageInfo.Unknown rather than an error. Join and invite options travel as their value
 * code, and parseGroupJoinOption maps that code back to a GroupJoinOption.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import io.trtc.tuikit.atomicxcore.api.group.GroupJoinOption
import io.trtc.tuikit.atomicxcore.api.message.SystemMessageInfo

/**
 * SystemMessageInfoTypeAdapter.kt
 *
 * GSON TypeAdapter for SystemMessageInfo sealed class.
 * Uses manual JsonReader/JsonWriter with a "type" discriminator field.
 */
class SystemMessageInfoTypeAdapter(private val gson: Gson) : TypeAdapter<SystemMessageInfo>() {

    /**
     * write and read share these strings, so a value written here reads back as the same subclass.
     * Renaming one constant changes the wire format in both directions, and JSON already written
     * under the old name would then read as Unknown.
     */
    companion object {
        // Type field
        private const val TYPE_FIELD = "type"

        // Type constants
        private const val TYPE_JOIN_GROUP = "JoinGroup"
        private const val TYPE_INVITE_TO_GROUP = "InviteToGroup"
        private const val TYPE_QUIT_GROUP = "QuitGroup"
        private const val TYPE_KICKED_FROM_GROUP = "KickedFromGroup"
        private const val TYPE_SET_GROUP_ADMIN = "SetGroupAdmin"
        private const val TYPE_CANCEL_GROUP_ADMIN = "CancelGroupAdmin"
        private const val TYPE_CHANGE_GROUP_NAME = "ChangeGroupName"
        private const val TYPE_CHANGE_GROUP_AVATAR = "ChangeGroupAvatar"
        private const val TYPE_CHANGE_GROUP_NOTIFICATION = "ChangeGroupNotification"
        private const val TYPE_CHANGE_GROUP_INTRODUCTION = "ChangeGroupIntroduction"
        private const val TYPE_CHANGE_GROUP_OWNER = "ChangeGroupOwner"
        private const val TYPE_CHANGE_GROUP_MUTE_ALL = "ChangeGroupMuteAll"
        private const val TYPE_CHANGE_JOIN_GROUP_APPROVAL = "ChangeJoinGroupApproval"
        private const val TYPE_CHANGE_INVITE_TO_GROUP_APPROVAL = "ChangeInviteToGroupApproval"
        private const val TYPE_MUTE_GROUP_MEMBER = "MuteGroupMember"
        private const val TYPE_PIN_GROUP_MESSAGE = "PinGroupMessage"
        private const val TYPE_UNPIN_GROUP_MESSAGE = "UnpinGroupMessage"
        private const val TYPE_RECALL_MESSAGE = "RecallMessage"
        /**
         * Written for SystemMessageInfo.Unknown, which carries no other fields. read also returns
         * Unknown for any tag not listed here.
         */
        private const val TYPE_UNKNOWN = "Unknown"
    }

    /**
     * A null value becomes a JSON null, which read turns back into null. Any other value becomes
     * one flat object whose field names match the keys read looks up for the same subclass.
     */
    override fun write(out: JsonWriter, value: SystemMessageInfo?) {
        if (value == null) {
            out.nullValue()
            return
        }

        // Each branch writes the "type" tag before its own fields. read does not depend on that
        // order, because it buffers the whole object before it dispatches.
        out.beginObject()
        // Each subclass branch must use the same field names as the matching branch in read. A
        // name that differs is read back as the default value, not as an error.
        when (value) {
            is SystemMessageInfo.Unknown -> {
                // Only the tag is written, so the output is {"type":"Unknown"}.
                out.name(TYPE_FIELD).value(TYPE_UNKNOWN)
            }
            is SystemMessageInfo.JoinGroup -> {
                out.name(TYPE_FIELD).value(TYPE_JOIN_GROUP)
                out.name("groupID").value(value.groupID)
                out.name("joinMember").value(value.joinMember)
            }
            is SystemMessageInfo.InviteToGroup -> {
                out.name(TYPE_FIELD).value(TYPE_INVITE_TO_GROUP)
                out.name("groupID").value(value.groupID)
                out.name("inviter").value(value.inviter)
                out.name("inviteesShowName").value(value.inviteesShowName)
            }
            is SystemMessageInfo.QuitGroup -> {
                out.name(TYPE_FIELD).value(TYPE_QUIT_GROUP)
                out.name("groupID").value(value.groupID)
                out.name("quitMember").value(value.quitMember)
            }
            is SystemMessageInfo.KickedFromGroup -> {
                out.name(TYPE_FIELD).value(TYPE_KICKED_FROM_GROUP)
                out.name("groupID").value(value.groupID)
                out.name("kickOperator").value(value.kickOperator)
                out.name("kickedMembersShowName").value(value.kickedMembersShowName)
            }
            is SystemMessageInfo.SetGroupAdmin -> {
                out.name(TYPE_FIELD).value(TYPE_SET_GROUP_ADMIN)
                out.name("groupID").value(value.groupID)
                out.name("setAdminOperator").value(value.setAdminOperator)
                out.name("setAdminMembersShowName").value(value.setAdminMembersShowName)
            }
            is SystemMessageInfo.CancelGroupAdmin -> {
                out.name(TYPE_FIELD).value(TYPE_CANCEL_GROUP_ADMIN)
                out.name("groupID").value(value.groupID)
                out.name("cancelAdminOperator").value(value.cancelAdminOperator)
                out.name("cancelAdminMembersShowName").value(value.cancelAdminMembersShowName)
            }
            is SystemMessageInfo.ChangeGroupName -> {
                out.name(TYPE_FIELD).value(TYPE_CHANGE_GROUP_NAME)
                out.name("groupID").value(value.groupID)
                out.name("groupNameOperator").value(value.groupNameOperator)
                out.name("groupName").value(value.groupName)
            }
            is SystemMessageInfo.ChangeGroupAvatar -> {
                out.name(TYPE_FIELD).value(TYPE_CHANGE_GROUP_AVATAR)
                out.name("groupID").value(value.groupID)
                out.name("groupAvatarOperator").value(value.groupAvatarOperator)
                out.name("groupAvatar").value(value.groupAvatar)
            }
            is SystemMessageInfo.ChangeGroupNotification -> {
                out.name(TYPE_FIELD).value(TYPE_CHANGE_GROUP_NOTIFICATION)
                out.name("groupID").value(value.groupID)
                out.name("groupNotificationOperator").value(value.groupNotificationOperator)
                out.name("groupNotification").value(value.groupNotification)
            }
            is SystemMessageInfo.ChangeGroupIntroduction -> {
                out.name(TYPE_FIELD).value(TYPE_CHANGE_GROUP_INTRODUCTION)
                out.name("groupID").value(value.groupID)
                out.name("groupIntroductionOperator").value(value.groupIntroductionOperator)
                out.name("groupIntroduction").value(value.groupIntroduction)
            }
            is SystemMessageInfo.ChangeGroupOwner -> {
                out.name(TYPE_FIELD).value(TYPE_CHANGE_GROUP_OWNER)
                out.name("groupID").value(value.groupID)
                out.name("groupOwnerOperator").value(value.groupOwnerOperator)
                out.name("groupOwner").value(value.groupOwner)
            }
            is SystemMessageInfo.ChangeGroupMuteAll -> {
                out.name(TYPE_FIELD).value(TYPE_CHANGE_GROUP_MUTE_ALL)
                out.name("groupID").value(value.groupID)
                out.name("groupMuteAllOperator").value(value.groupMuteAllOperator)
                // Written as a JSON boolean. read accepts only a boolean here, so an
                // "isMuteAll":"true" string would read back as false.
                out.name("isMuteAll").value(value.isMuteAll)
            }
            is SystemMessageInfo.ChangeJoinGroupApproval -> {
                out.name(TYPE_FIELD).value(TYPE_CHANGE_JOIN_GROUP_APPROVAL)
                out.name("groupID").value(value.groupID)
                out.name("groupJoinApprovalOperator").value(value.groupJoinApprovalOperator)
                // The enum is written as its value field, the same field parseGroupJoinOption
                // compares against, so a known option round-trips to the same entry.
                out.name("groupJoinOption").value(value.groupJoinOption.value)
            }
            is SystemMessageInfo.ChangeInviteToGroupApproval -> {
                out.name(TYPE_FIELD).value(TYPE_CHANGE_INVITE_TO_GROUP_APPROVAL)
                out.name("groupID").value(value.groupID)
                out.name("groupInviteApprovalOperator").value(value.groupInviteApprovalOperator)
                // The invite option uses the GroupJoinOption codes and is parsed back by the same
                // helper as the join option.
                out.name("groupInviteOption").value(value.groupInviteOption.value)
            }
            is SystemMessageInfo.MuteGroupMember -> {
                out.name(TYPE_FIELD).value(TYPE_MUTE_GROUP_MEMBER)
                out.name("groupID").value(value.groupID)
                out.name("muteGroupMemberOperator").value(value.muteGroupMemberOperator)
                out.name("isSelfMuted").value(value.isSelfMuted)
                out.name("mutedGroupMembersShowName").value(value.mutedGroupMembersShowName)
                // Written as a JSON number. read keeps it as a Long and converts it through
                // Number, so whole values round-trip unchanged.
                out.name("muteTime").value(value.muteTime)
            }
            is SystemMessageInfo.PinGroupMessage -> {
                out.name(TYPE_FIELD).value(TYPE_PIN_GROUP_MESSAGE)
                out.name("groupID").value(value.groupID)
                out.name("pinGroupMessageOperator").value(value.pinGroupMessageOperator)
            }
            is SystemMessageInfo.UnpinGroupMessage -> {
                out.name(TYPE_FIELD).value(TYPE_UNPIN_GROUP_MESSAGE)
                out.name("groupID").value(value.groupID)
                out.name("unpinGroupMessageOperator").value(value.unpinGroupMessageOperator)
            }
            is SystemMessageInfo.RecallMessage -> {
                out.name(TYPE_FIELD).value(TYPE_RECALL_MESSAGE)
                out.name("groupID").value(value.groupID)
                out.name("recallMessageOperator").value(value.recallMessageOperator)
                out.name("isRecalledBySelf").value(value.isRecalledBySelf)
                out.name("isInGroup").value(value.isInGroup)
                // RecallMessage is the widest group branch, with two booleans and a string after
                // the operator. Each field defaults on its own in read if it is missing.
                out.name("recallReason").value(value.recallReason)
            }
        }
        // The object is closed after every branch, so each non-null value produces exactly one
        // complete JSON object.
        out.endObject()
    }

    /**
     * read works in two passes: it buffers the scalar fields, then builds the subclass the tag
     * names. It returns null only for a JSON null. Input that is neither null nor an object makes
     * beginObject throw.
     */
    override fun read(inReader: JsonReader): SystemMessageInfo? {
        // The null token has to be consumed here, or the reader would stay on it and the caller's
        // next read would fail.
        if (inReader.peek() == JsonToken.NULL) {
            inReader.nextNull()
            return null
        }

        // Step 1: read raw fields into a map
        val raw = mutableMapOf<String, Any?>()
        // The fields are buffered first because the "type" tag may come after the data fields.
        // Reading field by field would need the tag before it could know which subclass to build.
        inReader.beginObject()
        while (inReader.hasNext()) {
            val name = inReader.nextName()
            // Only null, string, number and boolean tokens are kept, each as its Kotlin value.
            // Each subclass needs only these kinds.
            val value: Any? = when (inReader.peek()) {
                JsonToken.NULL -> {
                    inReader.nextNull()
                    null
                }
                JsonToken.STRING -> inReader.nextString()
                // Every JSON number lands in the map as a Long. Later lookups therefore cast
                // through Number, and parseGroupJoinOption receives a Long.
                JsonToken.NUMBER -> {
                    // Numbers are stored as Long
                    inReader.nextLong()
                }
                JsonToken.BOOLEAN -> inReader.nextBoolean()
                else -> {
                    // Nested objects and arrays are skipped whole, so the reader stays in step.
                    // The key is then stored as null, which later falls back to its default.
                    inReader.skipValue()
                    null
                }
            }
            // When a key is repeated, the later value overwrites the earlier one. For
            // {"type":"QuitGroup","type":"JoinGroup"}, the object is read as JoinGroup.
            raw[name] = value
        }
        // The object is fully consumed before dispatch, so a return from Unknown below still
        // leaves the reader after this object.
        inReader.endObject()

        // Step 2: dispatch on type and construct the correct subclass
        val type = raw[TYPE_FIELD] as? String ?: return SystemMessageInfo.Unknown

        // Each branch reads only the keys of its own subclass and ignores all others. Every lookup
        // uses a safe cast with a default, so a wrong JSON type gives the default: for example,
        // "groupID":5 gives "".
        return when (type) {
            // Example: {"type":"JoinGroup","groupID":"g1"} becomes JoinGroup(groupID = "g1",
            // joinMember = ""), because joinMember is absent.
            TYPE_JOIN_GROUP -> SystemMessageInfo.JoinGroup(
                groupID = raw["groupID"] as? String ?: "",
                joinMember = raw["joinMember"] as? String ?: ""
            )
            TYPE_INVITE_TO_GROUP -> SystemMessageInfo.InviteToGroup(
                groupID = raw["groupID"] as? String ?: "",
                inviter = raw["inviter"] as? String ?: "",
                inviteesShowName = raw["inviteesShowName"] as? String ?: ""
            )
            TYPE_QUIT_GROUP -> SystemMessageInfo.QuitGroup(
                groupID = raw["groupID"] as? String ?: "",
                quitMember = raw["quitMember"] as? String ?: ""
            )
            TYPE_KICKED_FROM_GROUP -> SystemMessageInfo.KickedFromGroup(
                groupID = raw["groupID"] as? String ?: "",
                kickOperator = raw["kickOperator"] as? String ?: "",
                kickedMembersShowName = raw["kickedMembersShowName"] as? String ?: ""
            )
            TYPE_SET_GROUP_ADMIN -> SystemMessageInfo.SetGroupAdmin(
                groupID = raw["groupID"] as? String ?: "",
                setAdminOperator = raw["setAdminOperator"] as? String ?: "",
                setAdminMembersShowName = raw["setAdminMembersShowName"] as? String ?: ""
            )
            TYPE_CANCEL_GROUP_ADMIN -> SystemMessageInfo.CancelGroupAdmin(
                groupID = raw["groupID"] as? String ?: "",
                cancelAdminOperator = raw["cancelAdminOperator"] as? String ?: "",
                cancelAdminMembersShowName = raw["cancelAdminMembersShowName"] as? String ?: ""
            )
            TYPE_CHANGE_GROUP_NAME -> SystemMessageInfo.ChangeGroupName(
                groupID = raw["groupID"] as? String ?: "",
                groupNameOperator = raw["groupNameOperator"] as? String ?: "",
                groupName = raw["groupName"] as? String ?: ""
            )
            TYPE_CHANGE_GROUP_AVATAR -> SystemMessageInfo.ChangeGroupAvatar(
                groupID = raw["groupID"] as? String ?: "",
                groupAvatarOperator = raw["groupAvatarOperator"] as? String ?: "",
                groupAvatar = raw["groupAvatar"] as? String ?: ""
            )
            TYPE_CHANGE_GROUP_NOTIFICATION -> SystemMessageInfo.ChangeGroupNotification(
                groupID = raw["groupID"] as? String ?: "",
                groupNotificationOperator = raw["groupNotificationOperator"] as? String ?: "",
                groupNotification = raw["groupNotification"] as? String ?: ""
            )
            TYPE_CHANGE_GROUP_INTRODUCTION -> SystemMessageInfo.ChangeGroupIntroduction(
                groupID = raw["groupID"] as? String ?: "",
                groupIntroductionOperator = raw["groupIntroductionOperator"] as? String ?: "",
                groupIntroduction = raw["groupIntroduction"] as? String ?: ""
            )
            TYPE_CHANGE_GROUP_OWNER -> SystemMessageInfo.ChangeGroupOwner(
                groupID = raw["groupID"] as? String ?: "",
                groupOwnerOperator = raw["groupOwnerOperator"] as? String ?: "",
                groupOwner = raw["groupOwner"] as? String ?: ""
            )
            // isMuteAll must be a JSON boolean. The string "true" or the number 1 fails the safe
            // cast and gives false.
            TYPE_CHANGE_GROUP_MUTE_ALL -> SystemMessageInfo.ChangeGroupMuteAll(
                groupID = raw["groupID"] as? String ?: "",
                groupMuteAllOperator = raw["groupMuteAllOperator"] as? String ?: "",
                isMuteAll = raw["isMuteAll"] as? Boolean ?: false
            )
            // The option can arrive as a number or as a numeric string. Both are handled by
            // parseGroupJoinOption rather than by a direct cast.
            TYPE_CHANGE_JOIN_GROUP_APPROVAL -> SystemMessageInfo.ChangeJoinGroupApproval(
                groupID = raw["groupID"] as? String ?: "",
                groupJoinApprovalOperator = raw["groupJoinApprovalOperator"] as? String ?: "",
                groupJoinOption = parseGroupJoinOption(raw["groupJoinOption"])
            )
            // This branch parses its option with the same helper as the join-approval branch,
            // because both options are GroupJoinOption.
            TYPE_CHANGE_INVITE_TO_GROUP_APPROVAL -> SystemMessageInfo.ChangeInviteToGroupApproval(
                groupID = raw["groupID"] as? String ?: "",
                groupInviteApprovalOperator = raw["groupInviteApprovalOperator"] as? String ?: "",
                groupInviteOption = parseGroupJoinOption(raw["groupInviteOption"])
            )
            // muteTime is read through Number instead of being cast to Long, so any numeric value
            // in the map is accepted. A missing or non-numeric value gives 0L.
            TYPE_MUTE_GROUP_MEMBER -> SystemMessageInfo.MuteGroupMember(
                groupID = raw["groupID"] as? String ?: "",
                muteGroupMemberOperator = raw["muteGroupMemberOperator"] as? String ?: "",
                isSelfMuted = raw["isSelfMuted"] as? Boolean ?: false,
                mutedGroupMembersShowName = raw["mutedGroupMembersShowName"] as? String ?: "",
                muteTime = (raw["muteTime"] as? Number)?.toLong() ?: 0L
            )
            TYPE_PIN_GROUP_MESSAGE -> SystemMessageInfo.PinGroupMessage(
                groupID = raw["groupID"] as? String ?: "",
                pinGroupMessageOperator = raw["pinGroupMessageOperator"] as? String ?: ""
            )
            TYPE_UNPIN_GROUP_MESSAGE -> SystemMessageInfo.UnpinGroupMessage(
                groupID = raw["groupID"] as? String ?: "",
                unpinGroupMessageOperator = raw["unpinGroupMessageOperator"] as? String ?: ""
            )
            // Each of the two booleans defaults to false on its own. For example, an input holding
            // only isInGroup:true reads as isRecalledBySelf = false and isInGroup = true.
            TYPE_RECALL_MESSAGE -> SystemMessageInfo.RecallMessage(
                groupID = raw["groupID"] as? String ?: "",
                recallMessageOperator = raw["recallMessageOperator"] as? String ?: "",
                isRecalledBySelf = raw["isRecalledBySelf"] as? Boolean ?: false,
                isInGroup = raw["isInGroup"] as? Boolean ?: false,
                recallReason = raw["recallReason"] as? String ?: ""
            )
            // The explicit Unknown tag and any unrecognised tag both produce Unknown. An
            // unrecognised subtype therefore never raises an error, but its fields are dropped.
            TYPE_UNKNOWN -> SystemMessageInfo.Unknown
            else -> SystemMessageInfo.Unknown
        }
    }

    /**
     * Parse groupJoinOption/groupInviteOption value.
     * Supports both Number (int) and String (number string); falls back to FORBID.
     */
    private fun parseGroupJoinOption(value: Any?): GroupJoinOption {
        // The input is reduced to an Int first. A Long from read is narrowed with toInt, a string
        // like "2" parses to 2, and a non-numeric string, null or any other type becomes 0.
        val intValue = when (value) {
            is Number -> value.toInt()
            is String -> value.toIntOrNull() ?: 0
            else -> 0
        }
        // The first entry whose value equals the code is returned. For example, a code of 2 gives
        // the entry whose value is 2, if one exists, and FORBID otherwise.
        return GroupJoinOption.entries.firstOrNull { it.value == intValue }
            ?: GroupJoinOption.FORBID
    }
}
