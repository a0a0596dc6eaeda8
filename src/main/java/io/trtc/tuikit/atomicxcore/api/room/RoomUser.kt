/*
 * Mutable user record whose three fields all default to empty strings.
 */
package io.trtc.tuikit.atomicxcore.api.room

data class RoomUser(
    var userID: String = "",
    var userName: String = "",
    var avatarURL: String = ""
)
