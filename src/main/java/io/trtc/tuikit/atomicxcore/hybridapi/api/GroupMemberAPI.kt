/*
 * Routes group-member requests from the hybrid bridge to a GroupMemberStore and reports each
 * result to callback as a reply string. callAPI picks a private handler by the api name. Each
 * handler reads its own keys from request.params, puts defaults in place of absent or wrongly
 * typed values, and makes one store call. The class keeps no state, so calls can come in any
 * order.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberStore
import io.trtc.tuikit.atomicxcore.api.group.MembersInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatCompletionHandler
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatFailure
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatSuccess
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

internal class GroupMemberAPI {

    /**
     * Every outcome reaches callback. An unknown api name gets a failure reply that names it, and
     * no store call is made.
     */
    fun callAPI(store: GroupMemberStore, request: HybridRequest, callback: (String) -> Unit) {
        when (request.api) {
            "fetchGroupMembersInfo" -> fetchGroupMembersInfo(store, request, callback)
            "fetchGroupMemberList" -> fetchGroupMemberList(store, request, callback)
            "setGroupMemberRole" -> setGroupMemberRole(store, request, callback)
            "setMuteAllMembers" -> setMuteAllMembers(store, request, callback)
            "deleteGroupMember" -> deleteGroupMember(store, request, callback)
            "setGroupMemberMuteTime" -> setGroupMemberMuteTime(store, request, callback)
            "addGroupMember" -> addGroupMember(store, request, callback)
            "fetchMoreGroupMemberList" -> fetchMoreGroupMemberList(store, request, callback)
            "setSelfGroupNameCard" -> setSelfGroupNameCard(store, request, callback)
            else -> callback(chatFailure(request, 6017, "Unknown api: ${request.api} in GroupMember"))
        }
    }

    private fun addGroupMember(store: GroupMemberStore, request: HybridRequest, callback: (String) -> Unit) {
        store.addGroupMember(parseStringList(request.params?.get("userIDList")), request.chatCompletionHandler(callback))
    }

    private fun deleteGroupMember(store: GroupMemberStore, request: HybridRequest, callback: (String) -> Unit) {
        store.deleteGroupMember(parseStringList(request.params?.get("userIDList")), request.chatCompletionHandler(callback))
    }

    private fun fetchGroupMemberList(store: GroupMemberStore, request: HybridRequest, callback: (String) -> Unit) {
        store.fetchGroupMemberList(parseGroupMemberRole(request.params?.get("role")), request.chatCompletionHandler(callback))
    }

    private fun fetchGroupMembersInfo(store: GroupMemberStore, request: HybridRequest, callback: (String) -> Unit) {
        // A missing value, or one that is neither a list nor a string, becomes an empty list, and
        // that empty list is still sent to the store.
        val userIDList = parseStringList(request.params?.get("userIDList"))
        store.fetchGroupMembersInfo(userIDList, object : MembersInfoCompletionHandler {
            override fun onSuccess(membersInfo: List<GroupMember>) {
                // This handler is custom rather than chatCompletionHandler because success carries
                // data; the member list goes under the key membersInfo.
                callback(chatSuccess(request, mapOf("membersInfo" to membersInfo)))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(chatFailure(request, code, desc))
            }
        })
    }

    private fun fetchMoreGroupMemberList(store: GroupMemberStore, request: HybridRequest, callback: (String) -> Unit) {
        // No params are read; the store call gets only the completion handler.
        store.fetchMoreGroupMemberList(request.chatCompletionHandler(callback))
    }

    private fun parseGroupMemberRole(value: Any?): GroupMemberRole {
        // The param becomes an int before parsing: 2 or 2.9 gives 2, "3" gives 3, and "admin",
        // null or any other type falls back to the value of ALL.
        val rawValue = when (value) {
            is Number -> value.toInt()
            is String -> value.toIntOrNull() ?: GroupMemberRole.ALL.value
            else -> GroupMemberRole.ALL.value
        }
        return GroupMemberRole.parse(rawValue)
    }

    /**
     * A real list keeps only its String entries, so ["a", 1, "b"] becomes [a, b]. A string is
     * parsed as a JSON array with Gson, and text that is not a JSON string array makes Gson throw;
     * nothing here catches it.
     */
    private fun parseStringList(value: Any?): List<String> = when (value) {
        is List<*> -> value.mapNotNull { it as? String }
        is String -> sharedGson.fromJson(value, Array<String>::class.java)?.toList() ?: emptyList()
        else -> emptyList()
    }

    private fun setGroupMemberMuteTime(store: GroupMemberStore, request: HybridRequest, callback: (String) -> Unit) {
        // An absent userID is sent as an empty string and an absent or non-numeric time as 0. A
        // fractional time such as 60.5 is cut to 60.
        store.setGroupMemberMuteTime(
            request.params?.get("userID") as? String ?: "",
            (request.params?.get("time") as? Number)?.toLong() ?: 0L,
            request.chatCompletionHandler(callback)
        )
    }

    private fun setGroupMemberRole(store: GroupMemberStore, request: HybridRequest, callback: (String) -> Unit) {
        store.setGroupMemberRole(
            request.params?.get("userID") as? String ?: "",
            parseGroupMemberRole(request.params?.get("role")),
            request.chatCompletionHandler(callback)
        )
    }

    private fun setMuteAllMembers(store: GroupMemberStore, request: HybridRequest, callback: (String) -> Unit) {
        // Only a real Boolean counts; a string such as "true" falls back to false.
        store.setMuteAllMembers(request.params?.get("isMuted") as? Boolean ?: false, request.chatCompletionHandler(callback))
    }

    private fun setSelfGroupNameCard(store: GroupMemberStore, request: HybridRequest, callback: (String) -> Unit) {
        // Unlike the other handlers, a missing nameCard is passed on as null, with no default put
        // in its place.
        store.setSelfGroupNameCard(request.params?.get("nameCard") as? String, request.chatCompletionHandler(callback))
    }
}
