package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSObject

/**
 * User profile parameter
 */
open class UserProfileParam(
    /**
     * Live user ID
     */
    open var userID: String? = null,

    /**
     * Nickname
     */
    open var nickname: String? = null,

    /**
     * URL address of the user's avatar
     */
    open var avatarURL: String? = null,

    /**
     * User signature
     */
    open var selfSignature: String? = null,

    /**
     * User gender
     */
    open var gender: Number? = null,

    /**
     * Role
     */
    open var role: Number? = null,

    /**
     * Level
     */
    open var level: Number? = null,

    /**
     * Birthday
     */
    open var birthday: Number? = null,

    /**
     * The types of friends users can accept
     */
    open var allowType: Number? = null,


) : UTSObject()
