/*
 * Routes contact requests from the hybrid bridge to a ContactStore. callAPI picks a handler by the
 * request's api name, and each handler pulls its arguments out of the request's params map,
 * filling in defaults where values are missing. The result comes back as a JSON string through the
 * single callback. Every handler except fetchUserInfo hands the store a completion handler that
 * chatCompletionHandler builds from the same request and callback. fetchUserInfo instead wraps the
 * returned list itself. The class keeps no fields.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import io.trtc.tuikit.atomicxcore.api.contact.ContactInfo
import io.trtc.tuikit.atomicxcore.api.contact.ContactStore
import io.trtc.tuikit.atomicxcore.api.contact.FriendApplicationInfo
import io.trtc.tuikit.atomicxcore.api.contact.UserInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.conversation.ReceiveMessageOpt
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatCompletionHandler
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatFailure
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatSuccess
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

internal class ContactAPI {
    fun callAPI(store: ContactStore, request: HybridRequest, callback: (String) -> Unit) {
        // Matching is by exact api name. Any other name gets an immediate failure reply with code
        // 6017, and the store is never called.
        when (request.api) {
            "fetchFriendList" -> fetchFriendList(store, request, callback)
            "refuseFriendApplication" -> refuseFriendApplication(store, request, callback)
            "deleteFriend" -> deleteFriend(store, request, callback)
            "removeFromBlacklist" -> removeFromBlacklist(store, request, callback)
            "clearFriendApplicationUnreadCount" -> clearFriendApplicationUnreadCount(store, request, callback)
            "addFriend" -> addFriend(store, request, callback)
            "setReceiveMessageOpt" -> setReceiveMessageOpt(store, request, callback)
            "acceptFriendApplication" -> acceptFriendApplication(store, request, callback)
            "fetchFriendApplicationList" -> fetchFriendApplicationList(store, request, callback)
            "fetchBlackList" -> fetchBlackList(store, request, callback)
            "fetchUserInfo" -> fetchUserInfo(store, request, callback)
            "addToBlacklist" -> addToBlacklist(store, request, callback)
            "setUserRemark" -> setUserRemark(store, request, callback)
            else -> callback(chatFailure(request, 6017, "Unknown api: ${request.api} in Contact"))
        }
    }

    private fun acceptFriendApplication(store: ContactStore, request: HybridRequest, callback: (String) -> Unit) {
        // The value is parsed before the null checks. raw tells a missing key, reported as empty,
        // apart from a value present but unusable, reported as invalid. For example, "info": 42 is
        // neither a map nor a string, so it parses to null and is reported as invalid. Both checks
        // return early, so the store never receives null.
        val info = request.params?.get("info")?.let(::parseFriendApplicationInfo)
        val raw = request.params?.get("info")
        if (raw == null) {
            callback(chatFailure(request, 6017, "friendApplicationInfo is empty"))
            return
        }
        if (info == null) {
            callback(chatFailure(request, 6017, "friendApplicationInfo is invalid"))
            return
        }
        store.acceptFriendApplication(info, chatCompletionHandler(request, callback))
    }

    private fun addFriend(store: ContactStore, request: HybridRequest, callback: (String) -> Unit) {
        // A missing or non-string userID is sent as an empty string rather than rejected, which
        // leaves validation to the store. remark and addWording stay null when absent.
        val userID = request.params?.get("userID") as? String ?: ""
        val remark = request.params?.get("remark") as? String
        val addWording = request.params?.get("addWording") as? String
        store.addFriend(userID, remark, addWording, chatCompletionHandler(request, callback))
    }

    private fun addToBlacklist(store: ContactStore, request: HybridRequest, callback: (String) -> Unit) {
        // Same empty-string default for userID as addFriend.
        val userID = request.params?.get("userID") as? String ?: ""
        store.addToBlacklist(userID, chatCompletionHandler(request, callback))
    }

    private fun clearFriendApplicationUnreadCount(store: ContactStore, request: HybridRequest, callback: (String) -> Unit) {
        // Reads no params, so any extra params in the request are ignored.
        store.clearFriendApplicationUnreadCount(chatCompletionHandler(request, callback))
    }

    private fun deleteFriend(store: ContactStore, request: HybridRequest, callback: (String) -> Unit) {
        val userID = request.params?.get("userID") as? String ?: ""
        store.deleteFriend(userID, chatCompletionHandler(request, callback))
    }

    private fun fetchBlackList(store: ContactStore, request: HybridRequest, callback: (String) -> Unit) {
        store.fetchBlackList(chatCompletionHandler(request, callback))
    }

    private fun fetchFriendApplicationList(store: ContactStore, request: HybridRequest, callback: (String) -> Unit) {
        store.fetchFriendApplicationList(chatCompletionHandler(request, callback))
    }

    private fun fetchFriendList(store: ContactStore, request: HybridRequest, callback: (String) -> Unit) {
        store.fetchFriendList(chatCompletionHandler(request, callback))
    }

    private fun fetchUserInfo(store: ContactStore, request: HybridRequest, callback: (String) -> Unit) {
        // userIDList may be a JSON array or a string holding one. On success the list is wrapped
        // in a map under the key userInfoList before chatSuccess formats it. On failure the
        // store's code and desc pass through unchanged.
        store.fetchUserInfo(parseStringList(request.params?.get("userIDList")), object : UserInfoCompletionHandler {
            override fun onSuccess(userInfoList: List<ContactInfo>) {
                callback(chatSuccess(request, mapOf("userInfoList" to userInfoList)))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(chatFailure(request, code, desc))
            }
        })
    }

    private fun refuseFriendApplication(store: ContactStore, request: HybridRequest, callback: (String) -> Unit) {
        // Same order as acceptFriendApplication: a missing info is reported as empty, and an
        // unparsable one as invalid, before the store is called.
        val info = request.params?.get("info")?.let(::parseFriendApplicationInfo)
        val raw = request.params?.get("info")
        if (raw == null) {
            callback(chatFailure(request, 6017, "friendApplicationInfo is empty"))
            return
        }
        if (info == null) {
            callback(chatFailure(request, 6017, "friendApplicationInfo is invalid"))
            return
        }
        store.refuseFriendApplication(info, chatCompletionHandler(request, callback))
    }

    private fun removeFromBlacklist(store: ContactStore, request: HybridRequest, callback: (String) -> Unit) {
        val userID = request.params?.get("userID") as? String ?: ""
        store.removeFromBlacklist(userID, chatCompletionHandler(request, callback))
    }

    private fun setReceiveMessageOpt(store: ContactStore, request: HybridRequest, callback: (String) -> Unit) {
        // userID defaults to an empty string. opt goes through parseReceiveMessageOpt, so a
        // missing or non-numeric opt falls back to RECEIVE.
        val userID = request.params?.get("userID") as? String ?: ""
        val opt = parseReceiveMessageOpt(request.params?.get("opt"))
        store.setReceiveMessageOpt(userID, opt, chatCompletionHandler(request, callback))
    }

    private fun setUserRemark(store: ContactStore, request: HybridRequest, callback: (String) -> Unit) {
        val userID = request.params?.get("userID") as? String ?: ""
        // Unlike addFriend, a missing remark becomes an empty string here, not null.
        val remark = request.params?.get("remark") as? String ?: ""
        store.setUserRemark(userID, remark, chatCompletionHandler(request, callback))
    }

    // A map is re-serialized to JSON so Gson can bind it; parse errors yield null.
    private fun parseFriendApplicationInfo(value: Any): FriendApplicationInfo? {
        // Any other type, such as a number or a list, yields null, which both callers report as
        // invalid.
        return when (value) {
            is Map<*, *> -> runCatching { sharedGson.fromJson(sharedGson.toJson(value), FriendApplicationInfo::class.java) }.getOrNull()
            is String -> runCatching { sharedGson.fromJson(value, FriendApplicationInfo::class.java) }.getOrNull()
            else -> null
        }
    }

    private fun parseReceiveMessageOpt(value: Any?): ReceiveMessageOpt {
        // Number.toInt truncates, so 2.9 becomes 2. The string "3" becomes 3, while "abc" or a
        // missing opt becomes RECEIVE's value. ReceiveMessageOpt.parse then maps the int to the
        // final option.
        val raw = when (value) {
            is Number -> value.toInt()
            is String -> value.toIntOrNull() ?: ReceiveMessageOpt.RECEIVE.value
            else -> ReceiveMessageOpt.RECEIVE.value
        }
        return ReceiveMessageOpt.parse(raw)
    }

    private fun parseStringList(value: Any?): List<String> {
        // Non-string list elements are dropped, so ["a", 1, null] yields ["a"]. A string is read
        // as a JSON array of strings, and a null result from Gson becomes an empty list. Any other
        // type, including a missing key, gives an empty list.
        return when (value) {
            is List<*> -> value.mapNotNull { it as? String }
            is String -> sharedGson.fromJson(value, Array<String>::class.java)?.toList() ?: emptyList()
            else -> emptyList()
        }
    }
}
