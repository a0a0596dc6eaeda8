/*
 * Options for placing a call; timeout defaults to 30, other fields to empty or false.
 */
package io.trtc.tuikit.atomicxcore.api.call

data class CallParams(
    var roomId: String = "",

    var timeout: Int = 30,

    /**
     * User custom information
     */
    var userData: String = "",

    var chatGroupId: String = "",

    var isEphemeralCall: Boolean = false,
)
