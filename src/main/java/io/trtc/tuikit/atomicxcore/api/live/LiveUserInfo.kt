package io.trtc.tuikit.atomicxcore.api.live

/**
 * A user as the live stores report it: ID, nickname and avatar. The fields are settable, and the
 * ID comes first so LiveUserInfo(userID) names a user by ID alone.
 */
data class LiveUserInfo(
    var userID: String = "",
    var userName: String = "",
    var avatarURL: String = "",
)
