/*
 * Serves hybrid-bridge group requests by choosing a handler from the request's API name and
 * turning its loosely typed params (maps, JSON strings, numbers) into the arguments that
 * GroupStore expects. Each handler reads its params and either answers at once with a 6017 failure
 * or calls the store. The store's result goes to the callback as a single JSON string built by
 * chatSuccess or chatFailure, either directly or through chatCompletionHandler. The class keeps no
 * state between calls, so requests do not depend on each other and need no particular order.
 * Missing IDs become empty strings and still reach the store, while a missing or unparseable
 * required object is rejected before the store is called.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import io.trtc.tuikit.atomicxcore.api.conversation.ReceiveMessageOpt
import io.trtc.tuikit.atomicxcore.api.group.CreateGroupCompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupApplicationInfo
import io.trtc.tuikit.atomicxcore.api.group.GroupInfo
import io.trtc.tuikit.atomicxcore.api.group.GroupInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupJoinOption
import io.trtc.tuikit.atomicxcore.api.group.GroupStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatCompletionHandler
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatFailure
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatSuccess
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

class GroupAPI {
    /**
     * The callback may run synchronously, for an unknown API name or a failed validation, or later
     * from the store's completion handler; an unknown name never touches the store and reports
     * 6017 with the name in the message.
     */
    fun callAPI(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        when (request.api) {
            "fetchGroupInfo" -> fetchGroupInfo(store, request, callback)
            "clearGroupApplicationUnreadCount" -> clearGroupApplicationUnreadCount(store, request, callback)
            "updateGroupProfile" -> updateGroupProfile(store, request, callback)
            "fetchJoinedGroupList" -> fetchJoinedGroupList(store, request, callback)
            "setGroupInviteOption" -> setGroupInviteOption(store, request, callback)
            "setGroupJoinOption" -> setGroupJoinOption(store, request, callback)
            "acceptGroupApplication" -> acceptGroupApplication(store, request, callback)
            "joinGroup" -> joinGroup(store, request, callback)
            "createGroup" -> createGroup(store, request, callback)
            "refuseGroupApplication" -> refuseGroupApplication(store, request, callback)
            "fetchGroupApplicationList" -> fetchGroupApplicationList(store, request, callback)
            "dismissGroup" -> dismissGroup(store, request, callback)
            "setReceiveMessageOpt" -> setReceiveMessageOpt(store, request, callback)
            "changeGroupOwner" -> changeGroupOwner(store, request, callback)
            "quitGroup" -> quitGroup(store, request, callback)
            "fetchGroupAttributes" -> fetchGroupAttributes(store, request, callback)
            else -> callback(chatFailure(request, 6017, "Unknown api: ${request.api} in Group"))
        }
    }

    private fun fetchGroupInfo(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        // An absent groupIDList is not an error: it becomes an empty list and is still passed to
        // the store.
        val groupIds = parseStringList(request.params?.get("groupIDList"))
        store.fetchGroupInfo(
            groupIds,
            object : GroupInfoCompletionHandler {
                override fun onSuccess(groupInfoList: List<GroupInfo>) {
                    // The success payload nests the store's list under the key groupInfoList, not
                    // at the top level.
                    callback(chatSuccess(request, mapOf("groupInfoList" to groupInfoList)))
                }

                override fun onFailure(code: Int, desc: String) = callback(chatFailure(request, code, desc))
            }
        )
    }

    /**
     * Takes no params, so anything in request.params is ignored.
     */
    private fun clearGroupApplicationUnreadCount(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        store.clearGroupApplicationUnreadCount(chatCompletionHandler(request, callback))
    }

    /**
     * Absence and a parse failure are reported with distinct messages, both as 6017, and the store
     * is only reached with a non-null GroupInfo.
     */
    private fun updateGroupProfile(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        val rawGroupInfo = request.params?.get("groupInfo")
        if (rawGroupInfo == null) {
            callback(chatFailure(request, 6017, "groupInfo is empty"))
            return
        }
        // The value may arrive either as a decoded map or as a raw JSON string; parseGroupInfo
        // handles both.
        val groupInfo = parseGroupInfo(rawGroupInfo)
        if (groupInfo == null) {
            callback(chatFailure(request, 6017, "groupInfo is invalid"))
            return
        }
        store.updateGroupProfile(groupInfo, chatCompletionHandler(request, callback))
    }

    private fun fetchJoinedGroupList(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        store.fetchJoinedGroupList(chatCompletionHandler(request, callback))
    }

    private fun setGroupInviteOption(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        // A missing or non-string groupID becomes "" and is forwarded unchanged, so the store
        // decides how to answer it.
        val groupID = request.params?.get("groupID") as? String ?: ""
        // A missing or unreadable option falls back to GroupJoinOption.ANY rather than failing the
        // request.
        val option = parseGroupJoinOption(request.params?.get("option"))
        store.setGroupInviteOption(groupID, option, chatCompletionHandler(request, callback))
    }

    /**
     * Uses the same groupID and option parsing as setGroupInviteOption; only the store method
     * differs.
     */
    private fun setGroupJoinOption(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        val groupID = request.params?.get("groupID") as? String ?: ""
        val option = parseGroupJoinOption(request.params?.get("option"))
        store.setGroupJoinOption(groupID, option, chatCompletionHandler(request, callback))
    }

    /**
     * Same two-step validation as updateGroupProfile, reading the application from the params key
     * info.
     */
    private fun acceptGroupApplication(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        val rawInfo = request.params?.get("info")
        if (rawInfo == null) {
            callback(chatFailure(request, 6017, "groupApplicationInfo is empty"))
            return
        }
        val info = parseGroupApplicationInfo(rawInfo)
        if (info == null) {
            callback(chatFailure(request, 6017, "groupApplicationInfo is invalid"))
            return
        }
        store.acceptGroupApplication(info, chatCompletionHandler(request, callback))
    }

    private fun joinGroup(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        val groupID = request.params?.get("groupID") as? String ?: ""
        // Unlike groupID, the message stays null when absent, so the store can tell "no message"
        // from an empty one.
        val message = request.params?.get("message") as? String
        store.joinGroup(groupID, message, chatCompletionHandler(request, callback))
    }

    /**
     * groupType and groupName default to "", while groupID, avatarURL and memberList stay null
     * when absent, which lets the store distinguish omitted from empty values.
     */
    private fun createGroup(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        val groupType = request.params?.get("groupType") as? String ?: ""
        val groupName = request.params?.get("groupName") as? String ?: ""
        val groupID = request.params?.get("groupID") as? String
        val avatarURL = request.params?.get("avatarURL") as? String
        // A memberList that is present but neither a list nor a string yields an empty list, not
        // null.
        val memberList = parseStringListOrNull(request.params?.get("memberList"))
        store.createGroup(
            groupType,
            groupName,
            groupID,
            avatarURL,
            memberList,
            object : CreateGroupCompletionHandler {
                // The ID passed to the callback is the one reported by the store, which may differ
                // from the requested groupID, or be set when that was null.
                override fun onSuccess(groupID: String) = callback(chatSuccess(request, mapOf("groupID" to groupID)))

                override fun onFailure(code: Int, desc: String) = callback(chatFailure(request, code, desc))
            }
        )
    }

    /**
     * Mirrors acceptGroupApplication, including its error messages, and differs only in the store
     * call.
     */
    private fun refuseGroupApplication(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        val rawInfo = request.params?.get("info")
        if (rawInfo == null) {
            callback(chatFailure(request, 6017, "groupApplicationInfo is empty"))
            return
        }
        val info = parseGroupApplicationInfo(rawInfo)
        if (info == null) {
            callback(chatFailure(request, 6017, "groupApplicationInfo is invalid"))
            return
        }
        store.refuseGroupApplication(info, chatCompletionHandler(request, callback))
    }

    private fun fetchGroupApplicationList(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        store.fetchGroupApplicationList(chatCompletionHandler(request, callback))
    }

    private fun dismissGroup(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        val groupID = request.params?.get("groupID") as? String ?: ""
        store.dismissGroup(groupID, chatCompletionHandler(request, callback))
    }

    private fun setReceiveMessageOpt(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        val groupID = request.params?.get("groupID") as? String ?: ""
        // A missing or non-numeric opt falls back to ReceiveMessageOpt.RECEIVE.
        val opt = parseReceiveMessageOpt(request.params?.get("opt"))
        store.setReceiveMessageOpt(groupID, opt, chatCompletionHandler(request, callback))
    }

    private fun changeGroupOwner(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        val groupID = request.params?.get("groupID") as? String ?: ""
        // Both IDs default to "" independently, so a request with only one of them still reaches
        // the store.
        val newOwnerID = request.params?.get("newOwnerID") as? String ?: ""
        store.changeGroupOwner(groupID, newOwnerID, chatCompletionHandler(request, callback))
    }

    private fun quitGroup(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        val groupID = request.params?.get("groupID") as? String ?: ""
        store.quitGroup(groupID, chatCompletionHandler(request, callback))
    }

    private fun fetchGroupAttributes(store: GroupStore, request: HybridRequest, callback: (String) -> Unit) {
        val groupID = request.params?.get("groupID") as? String ?: ""
        // keys stays null when absent, so the store receives "no key filter" rather than an empty
        // key list.
        val keys = parseStringListOrNull(request.params?.get("keys"))
        store.fetchGroupAttributes(groupID, keys, chatCompletionHandler(request, callback))
    }

    /**
     * A map is re-serialized to JSON and read back, so its keys must match GroupInfo's Gson field
     * names; any exception in either step yields null, as does any other value type.
     */
    private fun parseGroupInfo(value: Any?): GroupInfo? {
        return when (value) {
            is Map<*, *> -> runCatching {
                val json = sharedGson.toJson(value)
                sharedGson.fromJson(json, GroupInfo::class.java)
            }.getOrNull()
            is String -> runCatching { sharedGson.fromJson(value, GroupInfo::class.java) }.getOrNull()
            else -> null
        }
    }

    /**
     * Same map-or-string conversion as parseGroupInfo, targeting GroupApplicationInfo.
     */
    private fun parseGroupApplicationInfo(value: Any?): GroupApplicationInfo? {
        return when (value) {
            is Map<*, *> -> runCatching {
                val json = sharedGson.toJson(value)
                sharedGson.fromJson(json, GroupApplicationInfo::class.java)
            }.getOrNull()
            is String -> runCatching { sharedGson.fromJson(value, GroupApplicationInfo::class.java) }.getOrNull()
            else -> null
        }
    }

    private fun parseGroupJoinOption(value: Any?): GroupJoinOption {
        // Numbers are truncated by toInt, so 2.7 becomes 2; the string "2" becomes 2, while "abc"
        // or a missing value becomes ANY.value. GroupJoinOption.parse then maps the integer.
        val raw = when (value) {
            is Number -> value.toInt()
            is String -> value.toIntOrNull() ?: GroupJoinOption.ANY.value
            else -> GroupJoinOption.ANY.value
        }
        return GroupJoinOption.parse(raw)
    }

    private fun parseReceiveMessageOpt(value: Any?): ReceiveMessageOpt {
        // Same numeric rules as parseGroupJoinOption, with RECEIVE.value as the fallback.
        val raw = when (value) {
            is Number -> value.toInt()
            is String -> value.toIntOrNull() ?: ReceiveMessageOpt.RECEIVE.value
            else -> ReceiveMessageOpt.RECEIVE.value
        }
        return ReceiveMessageOpt.parse(raw)
    }

    private fun parseStringList(value: Any?): List<String> {
        // Non-string list elements are dropped, so ["a", 1, null] gives ["a"]; a string is read as
        // a JSON array, and a null result from Gson becomes an empty list.
        return when (value) {
            is List<*> -> value.mapNotNull { it as? String }
            is String -> sharedGson.fromJson(value, Array<String>::class.java)?.toList().orEmpty()
            else -> emptyList()
        }
    }

    private fun parseStringListOrNull(value: Any?): List<String>? {
        // Only a missing value stays null; any present value goes through parseStringList, so "[]"
        // gives an empty list rather than null.
        if (value == null) return null
        return parseStringList(value)
    }
}
