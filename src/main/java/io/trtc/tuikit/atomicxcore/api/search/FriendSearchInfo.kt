/*
 * Holds one friend search result: friendship data plus the user's profile, with userID and
 * userInfo required.
 */
package io.trtc.tuikit.atomicxcore.api.search

import io.trtc.tuikit.atomicxcore.api.login.UserProfile

data class FriendSearchInfo(
    var userID: String,
    var friendRemark: String? = null,
    var friendAddTime: Long = 0,
    var friendCustomInfo: Map<String, ByteArray>? = null,
    var userInfo: UserProfile
)
