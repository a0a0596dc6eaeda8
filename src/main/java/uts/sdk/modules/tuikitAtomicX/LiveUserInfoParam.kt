package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSObject

/**
 * A live user as the script gives it: ID, name and avatar, each optional.
 */
open class LiveUserInfoParam(
    var userID: String? = null,
    var userName: String? = null,
    var avatarURL: String? = null,
) : UTSObject()
